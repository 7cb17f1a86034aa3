/*
 * Shows one order's details and offers the actions that fit its state. findViews binds the
 * widgets, removes the Subscribe from Common's cache and hands it to setData. setData picks button
 * texts and visibility from StatusType and subscribeType, fills the text fields, starts the
 * recording download and adds up to three photos. It also sets mBlnIsEnd, which later decides
 * whether the end button republishes the order or opens appraisal. Cancel and republish post to
 * the server on a worker thread; on success each broadcasts the change to the order list and
 * closes the screen.
 */
package com.bririvo.quickhelpclient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvo.quickhelpclient.model.ClienUser;
import com.bririvo.quickhelpclient.model.Subscribe;
import com.bririvo.quickhelpclient.util.UtilQuickHelp;
import com.example.baseprojct.interf.MyCallBack;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.util.UtilThread;

import java.io.File;
import java.io.IOException;

/**
 * 
 * @purpose 常规 订单详情的基类
 */
public class BaseSubscibeDetailActivity extends QuickHelpBaseActivity {

	// 控件
	/** 订单 技能名称 */
	protected TextView mTxtOrderSkillName;
	/** 处理时间 */
	protected TextView mTxtOrderTime;
	/** 预约电话 */
	protected TextView mTxtOrderPhone;
	/** 所在地点 */
	protected TextView mTxtOrderAddress;
	/** 问题描述 */
	protected TextView mTxtOrderDescibe;
	/** 最高报价 */
	protected TextView mTxtOrderPrice;
	/** 结束订单 / 收藏 */
	private Button mBtnEnd;
	/** 从新发布/服务进行中 */
	private Button mBtnBeforeEnd;
	/** 用于添加人图的容器 */
	protected LinearLayout mLlyPhone;
	/** 服务完成后的按钮 */
	protected LinearLayout mLlyBottom;

	/** 音频的按钮 */
	protected TextView mTxtOrderAudion;;
	/** 服务期间异常 */
	protected TextView unfinished;
	/** 服务完成前的取消按钮 */
	Button order_detail_btn_before_over;

	/** 快速进单的 备注 */
	protected TextView order_fast_in_line;

	/**
	 * True for finished orders (status 6 to 10) and false for in-progress ones, as set in setData;
	 * the end-button click reads it to choose republishing over appraisal.
	 */
	private boolean mBlnIsEnd;

	protected Context context;

	/**
	 * Created on the first audio tap and kept, so later taps pause or resume the same playback.
	 */
	private MediaPlayer mMediaPlayer;

	/** ----------- 运行时需要的一些必须数据 ------------ */
	private LayoutInflater mInflater;

	/**
	 * One params object shared by every photo view that createImg builds; it is made once,
	 * together with mInflater.
	 */
	private LinearLayout.LayoutParams mParams;

	/**
	 * The order on screen; each action reads its id and publisher phone from it, so it must be set
	 * before any click.
	 */
	private Subscribe mSubscribel;

	/**
	 * The downloaded recording; it stays null until the download callback in setData runs, and
	 * audio taps do nothing until then.
	 */
	private File mFileAac;

	private SharedPreferences share;

	Subscribe sc;

	@Override
	public void findViews() {
		super.findViews();
		// --------- 通过赋值布局进行修改界面的显示方式
		// ----------------

		/** 订单 技能名称 */
		mTxtOrderSkillName = (TextView) findViewById(R.id.order_detail_txt_type);
		/** 结束订单 / 收藏 */
		mBtnEnd = (Button) findViewById(R.id.order_detail_btn_over);

		/** 服务进行中（服务未完工） */
		mBtnBeforeEnd = (Button) findViewById(R.id.order_detail_btn_before_over);
		/** 处理时间 */
		mTxtOrderTime = (TextView) findViewById(R.id.order_detail_txt_time);
		/** 预约电话 */
		mTxtOrderPhone = (TextView) findViewById(R.id.order_detail_txt_phone);
		/** 所在地点 */
		mTxtOrderAddress = (TextView) findViewById(R.id.order_detail_txt_address);

		/** 问题描述 */
		mTxtOrderDescibe = (TextView) findViewById(R.id.order_detail_txt_question);
		/** 最高报价 */
		mTxtOrderPrice = (TextView) findViewById(R.id.order_detail_txt_privce);

		/** 音频 */
		mTxtOrderAudion = (TextView) findViewById(R.id.order_detail_txt_audion);
		/** 用于添加人图的容器 */
		mLlyPhone = (LinearLayout) findViewById(R.id.order_detail_lly_photo);

		/** 服务完成后的顶部按钮 */
		mLlyBottom = (LinearLayout) findViewById(R.id.order_fast_in_bottom);

		/** 服务期间异常 */
		unfinished = (TextView) findViewById(R.id.order_detail_txt_Unfinished);

		order_detail_btn_before_over = (Button) findViewById(R.id.order_detail_btn_before_over);

		order_fast_in_line = (TextView) findViewById(R.id.order_fast_in_line);

		// ---------------------------------------------------------------------

		// ---------------------------------- 数据获取并且显示 -----------------------

		mSubscribel = (Subscribe) Common.removeValue("subsribeDtail");

		// The order is removed from the cache under "subsribeDtail", so the opening screen must
		// store it first, and a second read would return null; setData needs the widgets bound
		// above.
		setData(mSubscribel);

	}

	@Override
	public void setListener() {
		super.setListener();

		/** 音频播放 */
		mTxtOrderAudion.setOnClickListener(this);

		/** 服务进行中的取消按钮/拨打电话 */
		mBtnBeforeEnd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {

		/** 取消按钮 */
		case R.id.order_bottom_txt_cancel:
			// Only the order's publisher may cancel: its publishUserId must equal the logged-in
			// user's phone, and an order in status 5 is refused with a message.
			ClienUser user = (ClienUser) Common.getValue(Common.USER_MODEL);
			// -------------- 如果是自己的订单 可以 -------------
			if (mSubscribel.publishUserId.equals(user.clientPhone)) {

				if (mSubscribel.StatusType == 5) {
					makeToast("任务进行中,您不能撤单！");
					break;
				}
				cancelOrder();
			} else
				makeToast("对不起，您不能撤单！");
			break;

		/** 重新发布/结束订单 */
		case R.id.order_detail_btn_over:
			// 撤单+重新选择
			if (mBlnIsEnd)
				refresh();

			else {
				ClienUser currentUser = (ClienUser) Common
						.getValue(Common.USER_MODEL);

				UtilLog.log("arrayModel", mSubscribel.publishUserId + "==="
						+ currentUser.clientPhone);

				if (mSubscribel.publishUserId.equals(currentUser.clientPhone)) {
					// The order goes into Common's one-shot slot, which getValue() empties when
					// the appraisal screen reads it.
					Common.putValue(mSubscribel);
					startActivity(AppraiseMasterActivity.class);
				} else {
					makeToast("您的服务已经很好了，后面的操作由客户自己完成");

				}

			}

			break;

		case R.id.order_detail_txt_audion:

			// 音频播放
			if (mFileAac == null)
				break;

			// The first tap builds the player, prepares it synchronously from the local file and
			// starts it; later taps toggle between pause and start, and a start after playback has
			// completed plays from the beginning again.
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
				// 添加监听事件
				mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// Clears the selected look when playback ends, so the button
								// matches the player.
								mTxtOrderAudion.setSelected(false);
							}
						});
				try {
					mMediaPlayer.setDataSource(mFileAac.getPath());
					mMediaPlayer.prepare();
					mMediaPlayer.start();
					mTxtOrderAudion.setSelected(true);
				} catch (IOException e) {
					e.printStackTrace();
					// An unprepared player can't start; the next tap tries a new one.
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
			} else {
				// 判断正在播发中
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					mTxtOrderAudion.setSelected(false);
				} else {
					mMediaPlayer.start();
					mTxtOrderAudion.setSelected(true);
				}
			}

			break;

		// ---------------------------------------------------------------------
		// 订单详情的服务进行中
		case R.id.order_detail_btn_before_over:
			// The logged-in phone must match the order's publisher; anyone else only gets a
			// refusal message.
			ClienUser currentUser = (ClienUser) Common.getValue(Common.USER_MODEL);
			// -------------- 如果是自己的订单 可以 -------------
			if (mSubscribel.publishUserId.equals(currentUser.clientPhone)) {

				String uphone = Common.getUserPhone();
				String mUserPhone = mSubscribel.publishUserId;
				// 如果是商家
				if (!uphone.equals(mUserPhone)) {
					dialogToCall();
				} else {
					mBtnBeforeEnd.setVisibility(View.GONE);
				}
			} else
				makeToast("对不起，您不能进行操作");

			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the screen ends the order's recording.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void dialogToCall() {
		// 构建一个对话框
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// 显示Dialog
		dialog.show();
		// The content view is set after show() because the dialog installs its own layout when
		// first shown, which would replace a view set earlier.
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_order_result);
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// 提问
		TextView mQuestion = (TextView) window
				.findViewById(R.id.dialog_order_txt_hint);

		mQuestion.setText("亲,有问题吗? 您可以直接联系商家\n" + mSubscribel.publishUserId + "!");

		// 确定
		Button mSure = (Button) window.findViewById(R.id.dialog_order_btn_sure);
		// 取消
		Button mCancel = (Button) window
				.findViewById(R.id.dialog_order_btn_cancel);

		// ACTION_DIAL only opens the dialer with the publisher's number filled in; the user still
		// places the call, and the dialog stays open.
		mSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 提获取电话进行拨号
				Intent intent = new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:" + mSubscribel.publishUserId));
				startActivity(intent);
			}
		});

		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

	}

	// ---------------------------------------------------------------------

	// ---------------------------------- 必须写得方法 -----------------------

	/**
	 * @purpose 对数据进行赋值 订单详情两个用到，进行抽取
	 */
	protected void setData(Subscribe subscribe) {

		// --------------- 通过判断 对应不同的结果赋予不同的值 ----------------
		/** 已完成 需要重新选择发布 */
		if (subscribe.StatusType == 6
				|| subscribe.StatusType == 8
				|| subscribe.StatusType == 7
				|| subscribe.StatusType == 9
				|| subscribe.StatusType == 10) {

			// Statuses 6 to 10 count as finished: the end button republishes and the bottom bar is
			// hidden, and for subscribeType 3 the note and the before-over button are hidden too.
			mBlnIsEnd = true;
			// 点击后重新发布
			mBtnEnd.setText("重新发布");
			if (subscribe.subscribeType == 3) {
				mLlyBottom.setVisibility(View.GONE);
				order_fast_in_line.setVisibility(View.GONE);
				order_detail_btn_before_over.setVisibility(View.GONE);
			} else {
				mLlyBottom.setVisibility(View.GONE);
			}

		} else if (subscribe.StatusType == 11) {
			// 已撤单

			mBtnEnd.setText("已撤单");
			// Status 11 only relabels the button and hides the bottom bar, plus the subscribeType
			// 3 extras.
			mBtnEnd.setPadding(10, 5, 10, 5);

			if (subscribe.subscribeType == 3) {
				order_detail_btn_before_over.setVisibility(View.GONE);
				order_fast_in_line.setVisibility(View.GONE);
			}
			mLlyBottom.setVisibility(View.GONE);

		} else if (subscribe.StatusType == 1) {

			// --------------- 还没开始服务 -------------
			mBtnEnd.setVisibility(View.GONE);
			// Status 1 hides the end button and the bottom bar, so no end action is offered.
			mLlyBottom.setVisibility(View.GONE);

		} else {
			// 服务进行中
			if (subscribe.subscribeType == 3) {
				// Any other status counts as in progress, and the end button then leads to
				// appraisal.
				order_detail_btn_before_over.setText("服务未完工");
			}
			mBtnEnd.setText("服务完工");
			// 点击后判断评价
			mBlnIsEnd = false;
		}

		// 地址
		mTxtOrderAddress.setText(subscribe.Address);
		// 异常原因
		unfinished.setText(subscribe.UnusualDesrible);
		// 问题描述
		mTxtOrderDescibe.setText(subscribe.describe);
		// 预约电话
		mTxtOrderPhone.setText(subscribe.publishUserId);
		// 最高报价
		mTxtOrderPrice.setText(String.valueOf(subscribe.price));
		// 订单技能
		mTxtOrderSkillName.setText(subscribe.skillName);
		// 处理时间
		mTxtOrderTime.setText(subscribe.EndTime);

		// 音频
		if (subscribe.Recordingtime > 0) {
			// The length is shown with a double-quote mark, so 15 becomes 15''; the loading
			// indicator stays up until the download callback stores the file.
			mTxtOrderAudion.setText(String
					.format("%d''", subscribe.Recordingtime));
			showLoading();

			UtilQuickHelp.downAacFile(subscribe.recording,
					new MyCallBack<File>() {
						@Override
						public Object callBack(File t) {
							mFileAac = t;
							stopLoading();
							return null;
						}
					});

		} else
			mTxtOrderAudion.setVisibility(View.GONE);

		// 添加订单的图片
		if (subscribe.SubscribeImg1 != null
				&& subscribe.SubscribeImg1.length() != 0) {
			// Each of the three image paths that is non-null and non-empty adds one view, in order
			// 1, 2, 3; the tag keeps the path on its view.
			ImageView createImg = createImg();
			mLlyPhone.addView(createImg);
			createImg.setTag(subscribe.SubscribeImg1);
			Common.loadImg(subscribe.SubscribeImg1, createImg, false, false);
		}

		if (subscribe.SubscribeImg2 != null
				&& subscribe.SubscribeImg2.length() != 0) {
			ImageView createImg = createImg();
			createImg.setTag(subscribe.SubscribeImg2);
			mLlyPhone.addView(createImg);
			Common.loadImg(subscribe.SubscribeImg2, createImg, false, false);
		}
		if (subscribe.SubscribeImg3 != null
				&& subscribe.SubscribeImg3.length() != 0) {
			ImageView createImg = createImg();
			createImg.setTag(subscribe.SubscribeImg3);
			mLlyPhone.addView(createImg);
			Common.loadImg(subscribe.SubscribeImg3, createImg, false, false);
		}

	}

	// ---------------------------------------------------------------------

	/**
	 * @purpose 开启线程去取消订单
	 */
	private void cancelOrder() {
		// The endpoint and its parameters depend on the user kind: a plain user sends the order id
		// with the publisher phone, and anyone else sends it with their client id.
		ClienUser user = (ClienUser) Common.getValue(Common.USER_MODEL);

		HttpKit mHttpKit;

		// 判断是否为商家
		if (user.IsMerchant == ClienUser.CLIENT_TYPE_USER) {
			// 是用户

			// 取消订单接口
			mHttpKit = HttpKit.post(getString(R.string.http_order_cancel));
			mHttpKit.putParmater("subscribeID", mSubscribel.subscribeID);
			mHttpKit.putParmater("publishUserId", user.clientPhone);

			UtilLog.log("arrayModel", "------>>>>>");

		} else {

			// 另一个取消订单接口
			mHttpKit = HttpKit
					.post(getString(R.string.http_order_business_cancel));
			mHttpKit.putParmater("subscribeID", mSubscribel.subscribeID);
			mHttpKit.putParmater("sendid", user.clientID);
		}
		UtilLog.log("arrayModel", user.clientPhone + "------>>>>>"
				+ mSubscribel.subscribeID);
		// On success the server's message is toasted, the list screen is told to delete the order,
		// and this screen closes; a failed request changes nothing here.
		UtilThread.openThread(this, mHttpKit, new UtilThread.HttpResult() {

			@Override
			public void success(String successResult) {
				makeToast(UtilJson.getMessage(successResult));

				// 发送广播通知另一个页面进行刷新
				Intent mIntent = new Intent(
						OrderFormFragment.BROADT_CAST_CHANGE_ORDER);
				mIntent.putExtra(OrderFormFragment.MANAGER_TYPE, OrderFormFragment.MANAGER_TYPE_DELETE_ORDER);
				// The order id goes into Common's one-shot slot before the broadcast, so the
				// receiver can take it with getValue().
				Common.putValue(mSubscribel.subscribeID);
				sendBroadcast(mIntent);

				finish();

			}

			@Override
			public void fail(String failsResult) {

			}
		});

	}

	/**
	 * @purpose 动态创建图片 使用默认的,可修改，建议使用该类的一模一样的复制
	 */
	protected ImageView createImg() {

		// 判断是否是第一次 使用
		if (mInflater == null) {
			// The inflater and the shared layout params are built on the first call only, with
			// margins of 10 px on each side.
			mInflater = LayoutInflater.from(this);

			mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mParams.setMargins(10, 10, 10, 10);
		}

		// 获得对应的布局
		ImageView img = (ImageView) mInflater.inflate(R.layout.view_no_img,
				null);

		// 设置大小
		img.setLayoutParams(mParams);

		// An empty listener still makes the view clickable, so it takes touches without acting on
		// them.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		return img;
	}

	/**
	 * @purpose 线程请求网络，重新发布
	 */
	private void refresh() {
		// Republishes a finished order by its id; on success the list screen is told to refresh
		// and this screen closes, and a failure is ignored.
		HttpKit mHttpKit = HttpKit.post(getString(R.string.http_order_refresh));
		mHttpKit.putParmater("subscribeID", mSubscribel.subscribeID);
		UtilThread.openThread(this, mHttpKit, new UtilThread.HttpResult() {

			@Override
			public void success(String successResult) {
				makeToast(UtilJson.getMessage(successResult));

				// 发送广播通知另一个页面进行刷新
				Intent mIntent = new Intent(
						OrderFormFragment.BROADT_CAST_CHANGE_ORDER);
				mIntent.putExtra(OrderFormFragment.MANAGER_TYPE, OrderFormFragment.MANAGER_TYPE_REFRESH_ORDER);
				sendBroadcast(mIntent);
				finish();
			}

			@Override
			public void fail(String failsResult) {

			}
		});

	}

}
