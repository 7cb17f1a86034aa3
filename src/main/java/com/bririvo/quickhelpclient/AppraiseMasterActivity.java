/*
 * Lets a client rate the worker on an order in three categories of one to five stars, add text,
 * and then move the order on. initObject reads the Subscribe from Common and prepares the star
 * lists. findViews binds the views and starts loading the worker's detail into the header.
 * setListener inflates the star rows, so it needs both earlier steps. Submitting sends the rating;
 * after that, a zero price closes the order and any other price confirms it and opens payment. The
 * dissatisfied button posts an un-ok request instead, refreshes the order and finishes.
 */
package com.bririvo.quickhelpclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvo.quickhelpclient.model.MasterDetail;
import com.bririvo.quickhelpclient.model.Subscribe;
import com.bririvo.quickhelpclient.util.widget.DialogTwoChoice;
import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.util.UtilThread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 评价师傅
 */
public class AppraiseMasterActivity extends QuickHelpBaseActivity{
	private ImageView mImgHead,mImgMasterType;
	private TextView mTxtMasterName,mTxtMasterSkill,mTxtMasterType;
	private EditText mEdtAppraise;

	// 构造一个数值，来设置评价的最大值，即评价分五星级
	private int mIntAppraiseMax = 5;
	// 构造三个数值，来保存三种评价的值，即价格、时间、态度
	private int mIntPrice, mIntTime, mIntPleased;
	// 装载三种评价的TextView
	private ArrayList<TextView> mListServerPrice, mListServerTime, mListServerPleased;
	// 装载三种评价布局的LinearLayout
	private LinearLayout mLlyPrice, mLlyTime, mLlyPleased;

	/**
	 * Built in initObject and used by createStar, so setListener must run after initObject.
	 */
	private LayoutInflater mInflater;
	/**
	 * Shared by every star, with 5 px left and right margins.
	 */
	private LinearLayout.LayoutParams mLayoutParams;
	boolean ismast = true;
	
	/**
	 * Read from Common in initObject and used by every request; its subscribeID and publishUserId
	 * go out with each order call.
	 */
	private Subscribe mSubscribe;
	/**
	 * Stays null until downMasterDetail succeeds, yet it is still passed on to the payment screen.
	 */
	private MasterDetail model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState , R.layout.activity_appraise_master);
	}

	@Override
	public void initObject() {
		super.initObject();
		mSubscribe = (Subscribe) Common.getValue();
		mInflater = LayoutInflater.from(this);
		// Sized to mIntAppraiseMax because appraiseStar reads indices 0 to 4 from these lists.
		mListServerPrice = new ArrayList<TextView>(5);
		mListServerTime = new ArrayList<TextView>(5);
		mListServerPleased = new ArrayList<TextView>(5);
		mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(5, 0, 5, 0);
	}
	@Override
	public void findViews() {
		super.findViews();
		mLlyPrice = (LinearLayout) findViewById(R.id.appraise_master_lly_server_price);
		mLlyTime = (LinearLayout) findViewById(R.id.appraise_master_lly_server_time);
		mLlyPleased = (LinearLayout) findViewById(R.id.appraise_master_lly_server_pleased);
		mEdtAppraise = (EditText) findViewById(R.id.appraise_master_edt_appraise);
		mImgHead = (ImageView) findViewById(R.id.appraise_master_img_head);
		mImgMasterType = (ImageView) findViewById(R.id.appraise_master_img_grade);
		mTxtMasterName = (TextView) findViewById(R.id.appraise_master_txt_name);
		mTxtMasterSkill = (TextView) findViewById(R.id.appraise_master_txt_skill);
		mTxtMasterType = (TextView) findViewById(R.id.appraise_master_txt_type);
		// Without a worker phone no detail is loaded, and the header stays empty.
		if (mSubscribe.Masterphone != null) {
			downMasterDetail();
		}else{
			makeToast("该订单还没有师傅接单");
		}
		mTxtHeadTitle.setText("师傅评价");
	}
	@Override
	public void setListener() {
		super.setListener();
		// Each listener takes the star index from the tag set by createStar, stores it, then
		// repaints its own row.
		mListenerPrice = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIntPrice = (Integer) v.getTag();
				appraiseStar(mIntPrice, mListServerPrice);
			}
		};
		mListenerTime = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIntTime = (Integer) v.getTag();
				appraiseStar(mIntTime, mListServerTime);
			}
		};
		mListenerPleased = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIntPleased = (Integer) v.getTag();
				appraiseStar(mIntPleased, mListServerPleased);
			}
		};

		// Stars are added in order, so in each row tag i matches list index i; appraiseStar
		// depends on this.
		for (int i = 0; i < mIntAppraiseMax; i++) {
			createStar(i, mListenerPrice, mListServerPrice, mLlyPrice);
			createStar(i, mListenerTime, mListServerTime, mLlyTime);
			createStar(i, mListenerPleased, mListServerPleased, mLlyPleased);
		}

	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The satisfied path rates first; confirming the order happens in the rating's success
		// callback.
		case R.id.appraise_master_btn_next:
			appraiseMaster(true);
			break;
			
		case R.id.appraise_master_btn_un_ok:
			// The un-ok request only runs if the user taps the dialog's sure button.
			DialogTwoChoice dialogTwoChoice = new DialogTwoChoice(this, R.layout.dialog_two_choice3);
			dialogTwoChoice.show();
			dialogTwoChoice.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoading();
					orderOKorUnOk(false);
				}
			});
			break;

		default:
			break;
		}
	}

	private View.OnClickListener mListenerPrice, mListenerTime, mListenerPleased;

	/**
	 * 创建动态创建星级评论
	 * 
	 * @param clickListener
	 * @param list
	 * @param linLayout
	 */
	private TextView createStar(int position, View.OnClickListener clickListener, List<TextView> list, LinearLayout linLayout) {
		// Inflated with no parent, so the layout params are set explicitly below.
		TextView start = (TextView) mInflater.inflate(R.layout.view_txt_start, null);
		start.setTag(position);
		start.setLayoutParams(mLayoutParams);
		start.setOnClickListener(clickListener);
		list.add(start);
		linLayout.addView(start);
		return start;
	}

	/**
	 * 评价之星默认显示，选中到指定星级为止
	 * 
	 * @param chooseStar
	 * @param list
	 */
	private void appraiseStardefault(int chooseStar, List<TextView> list) {
		for (int i = 0; i < mIntAppraiseMax; i++) {
			TextView textView = list.get(i);
			// Example: chooseStar 2 selects indices 0, 1 and 2, giving three lit stars, and clears
			// 3 and 4.
			if (i <= (chooseStar)) {
				textView.setSelected(true);
			} else {
				textView.setSelected(false);
			}
		}
	}

	private void appraiseStar(int chooseStar, List<TextView> list) {
		for (int i = 0; i < mIntAppraiseMax; i++) {
			TextView textView = list.get(i);
			// Stars up to and including the chosen index are selected; the rest are cleared, so
			// choosing a lower star shrinks the row.
			if (i <= (chooseStar)) {
				textView.setSelected(true);
			} else
				textView.setSelected(false);

		}
	}

	/**
	 * 评价师傅
	 */
	private void appraiseMaster(final boolean isOk) {
		String strContent = mEdtAppraise.getText().toString().trim();
		if (strContent != null) {

			HttpKit httpKit = HttpKit.get(getString(R.string.http_appraise_master));
			httpKit.putParmater("EvaluteContent", strContent);
			httpKit.putParmater("orderFormID", mSubscribe.subscribeID);
			// Ratings go out one-based: tapping the third star stores 2 and sends 3.
			httpKit.putParmater("serverPrice", mIntPrice + 1);
			httpKit.putParmater("serverOntime", mIntTime + 1);
			httpKit.putParmater("serverPleased", mIntPleased + 1);
			httpKit.putParmater("Clientphone", mSubscribe.publishUserId);
			httpKit.putParmater("masterPhone", mSubscribe.Masterphone);
			
			showLoading();
			UtilThread.openThread(httpKit, new UtilThread.HttpResult() {
				@Override
				public void success(String sucessResult) {
					UtilLog.log("mIntPrice", "mIntPrice"+mSubscribe.price);

					// A price of zero means there is nothing to pay, so the order is closed
					// instead of confirmed.
					if (mSubscribe.price == 0){
						Log.d("messthread", "05");
						makeToast("代收金额为0,订单即将关闭");
						closeOrder();
					} else {
						orderOKorUnOk(isOk);
						UtilLog.log("mIntPrice", "orderOKorUnOk");
					}
				}
				@Override
				public void fail(String failsResult) {
					Log.d("messthread", "03");
					// model is filled only after downMasterDetail succeeds, so it may still be null here.
					Log.d("messthread", "支付"+(model == null ? null : MasterDetail.getMasterType(model.masterType)));
					// On failure the same price check runs, and a non-zero price opens payment
					// with the Subscribe and the model.
					if (mSubscribe.price == 0){
						Log.d("messthread", "05");
						makeToast("代收金额为0,订单即将关闭");
						closeOrder();
					} else {
						Common.putValue(mSubscribe);
						Common.putValue("masterDetail", model);
						startActivity(OrderPayActvity.class);
						stopLoading();
					}
				}
			});

		} else {
			if (mSubscribe.price == 0){
				Log.d("messthread", "05");
				makeToast("代收金额为0,订单即将关闭");
				closeOrder();
			} else {
				Log.d("messthread", "支付");
				Common.putValue(mSubscribe);
				Common.putValue("masterDetail", model);
				startActivity(OrderPayActvity.class);
			}
		}
	}

	/**
	 * isOk only picks the endpoint; both requests carry the same subscribeID and Phone.
	 */
	private void orderOKorUnOk(final boolean isOk) {
		HttpKit httpKit;
		if (isOk) {
			httpKit = HttpKit.post(getString(R.string.http_order_ok));
			Log.d("messthread", "=======");

		} else {
			httpKit = HttpKit.post(getString(R.string.http_order_un_ok));
		}
		httpKit.putParmater("subscribeID", mSubscribe.subscribeID);
		httpKit.putParmater("Phone", mSubscribe.publishUserId);
		UtilThread.openThread(httpKit, new UtilThread.HttpResult() {
			@Override
			public void success(String sucessResult) {
				// On confirm, the payment screen gets the Subscribe under Common's default key and
				// the model under "masterDetail".
				if (isOk) {
					Log.d("messthread", "01");
					stopLoading();
					Common.putValue(mSubscribe);
					Common.putValue("masterDetail", model);
					startActivity(OrderPayActvity.class);
					makeToast(UtilJson.getMessage(sucessResult));
				} else {
					makeToast(UtilJson.getMessage(sucessResult));
					Log.d("messthread", "02");
					// After an un-ok the order is refreshed; loading stops only inside refresh's
					// callbacks.
					refresh();
				}
			}

			@Override
			public void fail(String failsResult) {
				// Even when this request fails, the payment screen is opened with the same values.
				Log.d("messthread", "以评价");
				Common.putValue(mSubscribe);
				Common.putValue("masterDetail", model);
				startActivity(OrderPayActvity.class);
				stopLoading();
			}
		});
	}
	
	/**
	 * Posts to the same order-ok endpoint as a confirm, but on success it finishes the screens
	 * instead of opening payment.
	 */
	private void closeOrder() {
		HttpKit httpKit = HttpKit.post(getString(R.string.http_order_ok));
		httpKit.putParmater("subscribeID", mSubscribe.subscribeID);
		httpKit.putParmater("Phone", mSubscribe.publishUserId);
		UtilThread.openThread(httpKit, new UtilThread.HttpResult() {
			@Override
			public void fail(String failsResult) {
				stopLoading();
			}

			@Override
			public void success(String sucessResult) {
				stopLoading();
				makeToast(UtilJson.getMessage(sucessResult));
				// Finishes any tracked instance of this screen, then one order detail screen,
				// client or merchant, then this one.
				Activity findActivity = AbstractActivity.findActivity(AppraiseMasterActivity.class);
				if (findActivity != null)
					findActivity.finish();
				
				findActivity = AbstractActivity.findActivity(SubscribeDetailActivity.class);
				if (findActivity == null) findActivity = AbstractActivity.findActivity(SubscribeDetailMerchantActivity.class);
				if (findActivity != null )findActivity.finish();
				AppraiseMasterActivity.this.finish();
			}
		});
	}

	private void downMasterDetail() {
		HttpKit httpKit = HttpKit.get(getString(R.string.http_master_detail));
		httpKit.putParmater("masterPhone", mSubscribe.Masterphone);
		UtilThread.openThread(this, httpKit, new UtilThread.HttpResult() {
			@Override
			public void success(String sucessResult) {
				// A parse or display error leaves model as it was and the header partly filled.
				try {
					model = UtilJson.getModel(sucessResult, MasterDetail.class);
					mTxtMasterName.setText(model.masterName);
					StringBuffer sbuff = new StringBuffer();
					// Each non-empty skill goes on its own line; null values and the literal
					// string "null" are skipped, and a placeholder is shown if nothing remains.
					Collection<String> values = model.skill.values();
					for (String item : values) {
						if (item == null)
							continue;
						if (item.equals("null"))
							continue;
						sbuff.append(item);
						sbuff.append("\n");
					}
					if (sbuff.length() == 0){
						mTxtMasterSkill.setText("暂无");
					}else{
						mTxtMasterSkill.setText(sbuff.toString());
					}
					Common.loadImg(model.head_portrait, mImgHead);
					mTxtMasterType.setText(MasterDetail.getMasterType(model.masterType));
					mTxtMasterType.setTextColor(mTxtMasterType.getResources().getColor(MasterDetail.getMasterTypeColor(model.masterType)));
					// The grade image is picked from Integral, while the type text and colour come
					// from masterType.
					mImgMasterType.setImageResource(MasterDetail.getMasterTypeImg(model.Integral));
				} catch (Exception e) {
					makeToast("服务器数据异常");
				}
			}
			@Override
			public void fail(String failsResult) {
				makeToast(failsResult);
			}
		});
	}
	
	private void refresh() {
		HttpKit mHttpKit = HttpKit.post(getString(R.string.http_order_refresh));
		mHttpKit.putParmater("subscribeID", mSubscribe.subscribeID);
		UtilThread.openThread(AppraiseMasterActivity.this, mHttpKit,new UtilThread.HttpResult() {
			@Override
			public void success(String sucessResult) {
				stopLoading();
				makeToast(UtilJson.getMessage(sucessResult));
				// Tells the order list to reload before the detail screens close.
				Intent mIntent = new Intent(OrderFormFragment.BROADT_CAST_CHANGE_ORDER);
				mIntent.putExtra(OrderFormFragment.MANAGER_TYPE, OrderFormFragment.MANAGER_TYPE_REFRESH_ORDER);
				AppraiseMasterActivity.this.sendBroadcast(mIntent);
				
				Activity findActivity = AbstractActivity.findActivity(SubscribeDetailActivity.class);
				if (findActivity == null ) findActivity = AbstractActivity.findActivity(SubscribeDetailMerchantActivity.class);
				if (findActivity != null )findActivity.finish();
				AppraiseMasterActivity.this.finish();
			}
			
			@Override
			public void fail(String failsResult) {
				stopLoading();
				makeToast(failsResult);
			}
		});
	}
}
