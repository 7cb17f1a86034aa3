/*
 * Base for order-publishing screens: it collects up to three photos, a recorded voice clip, a
 * service type picked from a downloaded skill list, and a province, city and district address
 * chosen through cascading popups. initObject must run before findViews, because the two popups
 * built there reuse the adapters it creates; setListener then wires every click to onClick and the
 * popup item listeners. mIntAddressType is shared state: each address click sets it, and both the
 * single HTTP callback and the single popup item listener branch on it. Publishing either
 * registers a phone number first or calls the subclass's productSubscribe, and mHandler turns the
 * results into toasts, a form reset and a background service start.
 */
package com.bririvo.quickhelpclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvo.quickhelpclient.adapter.ItemCity;
import com.bririvo.quickhelpclient.adapter.ItemSkill;
import com.bririvo.quickhelpclient.model.City;
import com.bririvo.quickhelpclient.model.ClienUser;
import com.bririvo.quickhelpclient.model.ClientAddress;
import com.bririvo.quickhelpclient.model.District;
import com.bririvo.quickhelpclient.model.InterfaceAddress;
import com.bririvo.quickhelpclient.model.Province;
import com.bririvo.quickhelpclient.model.Skill;
import com.bririvo.quickhelpclient.util.AbstractFragment;
import com.bririvo.quickhelpclient.util.Constant;
import com.bririvo.quickhelpclient.util.ImagSelect;
import com.bririvo.quickhelpclient.util.SubscribleService;
import com.bririvo.quickhelpclient.util.UtilDateCheck;
import com.bririvo.quickhelpclient.util.UtilPublish;
import com.bririvo.quickhelpclient.util.UtileAac;
import com.bririvo.quickhelpclient.util.widget.DialogImgSelect;
import com.bririvo.quickhelpclient.util.widget.DialogOrderPublish;
import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilFile;
import com.example.baseprojct.util.UtilImage;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.util.UtilThread;
import com.example.baseprojct.widget.PopWindowList;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 基类, 订单发布基类， 子类可自己实现订单业务
 */
public abstract class BaseSubsribePublishFragment extends AbstractFragment {

	// 图片布局参数
	private LinearLayout.LayoutParams mParams;
	// 宽度与高度
	private int mIntAddWidth, mIntAddHeight;
	// 图片选择对话框
	private DialogImgSelect mDlgImgSelect;
	// 主界面
	private MainFragmentActivity mMainContext;

	/** 添加图片 **/
	private ImageView mImgAdd;
	/** 发布按钮 **/
	protected Button mBtnPublish;
	/**
	 * Row of photo thumbnails; it always ends with mImgAdd, and new thumbnails are inserted at
	 * index 0 in front of it.
	 */
	private LinearLayout mLlyPhoto;
	private ImageButton mImgAcc;
	protected TextView mTxtTime;
	private TextView mTxtAudion;
	protected TextView mTxtType;
	protected EditText mEdtDescrible;
	/** 服务类型菜单 */
	private PopWindowList mPopWindowSkill;
	/**
	 * Picked photo files, kept in step with the thumbnails in mLlyPhoto; onClick refuses a fourth
	 * photo once this holds three.
	 */
	protected List<File> mListPhotoFile;
	/** 声音文件 */
	protected File mFileAcc;
	/**
	 * Recording length in seconds, as last reported by the recorder's progress callback.
	 */
	protected int mIntAccLength;
	protected List<Skill> mListSkill;
	private AdapterNoType<Skill> mAdapterSkill;
	/** 播放器 */
	protected MediaPlayer mPlayer;
	protected ClienUser mUser;
	protected EditText mEdtDetailAddress;
	private RelativeLayout mLlyAddressParent;
	/** 默认地址 */
	private ImageView mImgDefualtAddress;
	private List<Province> mListProvince;
	private List<District> mListDistrictAddress;
	/** 布局加载 */
	private LayoutInflater mInflater;
	/**
	 * Cache of city lists keyed by the province id stored in mTxtProvince's tag, so a province's
	 * cities are only downloaded once; districts are never cached.
	 */
	private HashMap<Integer, List<InterfaceAddress>> mMapCity;
	/** 录音工具 */
	private UtileAac mUtilAcc;
	/** HttpKit */
	private HttpKit mHttpCity, mHttpProvince, mHttpDistrict;
	protected HttpKit mHttpKit;
	/** adapter */
	private AdapterNoType<InterfaceAddress> mAdapterClientAddress;
	/**
	 * The one backing list of the address popup; it is cleared and refilled with provinces,
	 * cities, districts or saved addresses each time that popup opens.
	 */
	protected List<InterfaceAddress> mListAddress;
	// ContentResolver
	private ContentResolver mConver;
	/** 查询Http */
	private UtilThread.HttpResult mRequestAddress;
	/** 地址选择菜单 */
	private PopWindowList mPopWindowAddress;
	/**
	 * 选择 省,市,区
	 */
	public TextView mTxtProvince, mTxtCity, mTxtDistrict;

	/**
	 * Names of the chosen province, city and district; besides the text views, they are passed to
	 * the background service after a successful publish.
	 */
	public String mStrSelectedProvince, mStrSelectedCity, mStrSelectedDistrict;
	/** 注册指示 */
	private Dialog mDialogRegister;
	/**
	 * 数据下载成功
	 */
	protected final int HTTP_TYPE_SUCESS = 0;
	/**
	 * 数据下载失败
	 */
	protected final int HTTP_TYPE_FAIL = 1;
	/** 注册成功 */
	protected final int HTTP_REGISTER_SUCCESS = 2;

	/**
	 * Posted by a worker thread one second after the publish dialog appears, so the handler can
	 * dismiss it.
	 */
	protected final int HTTP_HINT_OVER = 3;

	/**
	 * 地址
	 */
	private final int ADDRESS_TYPE_PROVINCE = 0, ADDRESS_TYPE_CITY = 1,
			ADDRESS_TYPE_DISTRICT = 2, ADDRESS_TYPE_DEFUALT = 3;
	/** 当前地址选择类型 */
	private int mIntAddressType = -1;

	/** 当前弹出选项业务 */
	Province province;
	City city;
	/** 当前弹区选项业务 */
	District district;
	/** 选中省份id **/
	public int selectProvinceid = 0;
	/**
	 * Province id read from mTxtProvince's tag when the city field is clicked; null means no
	 * province is chosen yet.
	 */
	private Integer mIntProvince;
	/** 选中城市id **/
	public int selectCityid = 0;
	/** 选中区镇id **/
	public int selectTownid = 0;
	/** 当前地址选择级别 */
	public int selectNum = 0;

	@Override
	public void initObject() {
		super.initObject();
		mUser = (ClienUser) Common.getValue(Common.USER_MODEL);
		// mHttpCity doubles as a done-once flag, so the receivers are registered only once;
		// onDestroy unregisters exactly these two.
		if (mHttpCity == null) {
			mMainContext = (MainFragmentActivity) mContext;
			mMapCity = new HashMap<Integer, List<InterfaceAddress>>();
			mInflater = LayoutInflater.from(mContext);
			// Only ever holds 0 to 3 files, added at the end and cleared in bulk.
			mListPhotoFile = new LinkedList<File>();

			mListSkill = new ArrayList<Skill>();
			mAdapterSkill = new AdapterNoType<Skill>(mListSkill, mContext,
					ItemSkill.class, R.layout.item_skill);

			mListAddress = new ArrayList<InterfaceAddress>();
			// Both adapters use the item_skill layout; only the item class differs.
			mAdapterClientAddress = new AdapterNoType<InterfaceAddress>(
					mListAddress, mContext, ItemCity.class, R.layout.item_skill);

			// 监听地图页面广播
			IntentFilter myIntentFilter = new IntentFilter();
			// Both receivers do the same thing: they call initDataEnd, which reloads the saved
			// address into the address fields.
			myIntentFilter
					.addAction(MapMasterFragment.BROADT_CAST_MAP);
			// 注册广播
			mContext.registerReceiver(mBroadCast, myIntentFilter);

			IntentFilter addressIntentFilter = new IntentFilter();
			addressIntentFilter.addAction(PersonDetailActivity.action);
			// 注册广播
			mContext.registerReceiver(addressBroadCast, addressIntentFilter);
			// 获取
			Resources mResources = getResources();
			// One request object per level, reused across clicks; city and district requests get
			// their parent id as a parameter before each send.
			mHttpCity = HttpKit.get(mResources
					.getString(R.string.http_city_list));
			mHttpProvince = HttpKit.get(mResources
					.getString(R.string.http_province_list));
			mHttpDistrict = HttpKit.get(mResources
					.getString(R.string.http_district_list));

			// Shared by the province, city and district requests; mIntAddressType is read when the
			// response arrives, not when it was sent, and that choice decides how the JSON is
			// parsed and which field anchors the popup.
			mRequestAddress = new UtilThread.HttpResult() {

				@Override
				public void success(String successResult) {

					try {
						switch (mIntAddressType) {
						case ADDRESS_TYPE_PROVINCE:
							mListProvince = UtilJson
									.getArrayModel(
											successResult,
											new TypeToken<List<Province>>() {
											}.getType());
							// A null or empty province list leaves the popup closed and
							// mListAddress unchanged.
							if (mListProvince != null
									&& mListProvince.size() > 0) {
								mListAddress.clear();
								mListAddress.addAll(mListProvince);
								mAdapterClientAddress.notifyDataSetChanged();
								// selectNum records the level now shown: 1 for province, 2 for
								// city, 3 for district.
								selectNum = 1;
								mPopWindowAddress.showAsDropDown(mTxtProvince);
							}

							break;
						case ADDRESS_TYPE_CITY:
							List<InterfaceAddress> mListCity = UtilJson
									.getArrayModel(
											successResult,
											new TypeToken<List<City>>() {
											}.getType());
							if (mListCity != null && mListCity.size() > 0) {

								mListAddress.clear();
								mListAddress.addAll(mListCity);
								// Stored under the province id tag; for example, after province id
								// 5 has loaded its cities, the next city click with tag 5 fills
								// the popup from this map without a request.
								mMapCity.put((Integer) mTxtProvince.getTag(),
										mListCity);
								mAdapterClientAddress.notifyDataSetChanged();
								selectNum = 2;
								mPopWindowAddress.showAsDropDown(mTxtCity);
							}
							break;
						case ADDRESS_TYPE_DISTRICT:
							// Kept only for the district branch of the item listener; each
							// district click downloads the list again.
							mListDistrictAddress = UtilJson.getArrayModel(
									successResult,
									new TypeToken<List<District>>() {
									}.getType());
							if (mListDistrictAddress != null
									&& mListDistrictAddress.size() > 0) {
								mListAddress.clear();
								mListAddress.addAll(mListDistrictAddress);
								mAdapterClientAddress.notifyDataSetChanged();
								selectNum = 3;
								mPopWindowAddress.showAsDropDown(mTxtDistrict);
							}
							break;
						default:
							break;
						}
					} catch (Exception e) {
						// Only parse errors reach here; fail is empty, so a failed request shows
						// nothing.
						makeToast("下载数据失败");
					}
				}

				@Override
				public void fail(String failsResult) {

				}

			};
		}
	}

	@Override
	public void initData() {
		super.initData();
		// Runs on each data load: it drops the picked photos and the recording, and nulling
		// mListProvince makes the next province click download the list again.
		if (mListPhotoFile != null && mListPhotoFile.size() > 0) {
			mListPhotoFile.clear();
		}
		mPlayer = null;
		mFileAcc = null;
		mListProvince = null;

	}

	/**
	 * 注册监听
	 **/
	public BroadcastReceiver mBroadCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Fired by the map screen's broadcast; it refreshes the address fields from saved
			// preferences.
			initDataEnd();

		}

	};
	/**
	 * 地址改变广播
	 **/
	public static final String CHANGE__ADDRESS = "change_address";

	public BroadcastReceiver addressBroadCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			initDataEnd();
		}

	};

	/**
	 * Fills the address fields from shared preferences, using the address saved by the map screen
	 * first and falling back to the user's own saved province and city.
	 */
	@Override
	public void initDataEnd() {

		// 读取保存地址
		SharedPreferences share = Constant.getShare(mContext);

		String province = share.getString(Constant.SHARE_PROVINCE, null);
		String city = share.getString(Constant.SHARE_CITY, null);
		String district = share.getString(Constant.SHARE_DISTRICT, null);
		// 设置首页默认地址
		String default_address = share.getString(
				Constant.SHARE_DEFAULT_ADDRESS, null);
		// -1 means the id was never saved; the address names can still be shown in that case.
		int share_provinceID = share
				.getInt(Constant.SHARE_PROVINCE_ID, -1);
		int share_cityID = share.getInt(Constant.SHARE_CITY_ID, -1);
		int share_districtID = share.getInt(Constant.SHARE_DISTRICT_ID, -1);

		if (default_address != null) {
			mEdtDetailAddress.setText(default_address);
		}

		// No map-screen province was saved, so the user's profile address is used instead.
		if (province == null) {
			province = share.getString(Constant.SHARE_USER_PROVINCE, null);
			city = share.getString(Constant.SHARE_USER_CITY, null);
			district = share.getString(Constant.SHARE_DISTRICT, null);
		}

		if (province != null) {

			mTxtProvince.setText(province);
			mTxtCity.setText(city);
			mTxtDistrict.setText(district);
			mStrSelectedProvince = province;
			mStrSelectedCity = city;
			mStrSelectedDistrict = district;
			selectProvinceid = share_provinceID;
			selectCityid = share_cityID;
			selectTownid = share_districtID;
			// Tags are only set when a province id was saved; otherwise they keep their old
			// values, and a city click finds no province tag and does nothing.
			if (share_provinceID != -1) {
				mTxtProvince.setTag(share_provinceID);
				mTxtCity.setTag(share_cityID);
				mTxtDistrict.setTag(share_districtID);
			}

		}

		// The superclass step runs after the fields are filled.
		super.initDataEnd();
	}

	@Override
	public void findViews() {
		super.findViews();

		mImgAdd = (ImageView) mView.findViewById(R.id.publish_img_add);
		mBtnPublish = (Button) mView.findViewById(R.id.publish_btn_publish);
		mLlyPhoto = (LinearLayout) mView.findViewById(R.id.publish_lly_photo);
		mImgAcc = (ImageButton) mView.findViewById(R.id.publish_img_acc);
		mTxtAudion = (TextView) mView.findViewById(R.id.publish_txt_audion);
		mTxtType = (TextView) mView.findViewById(R.id.publish_txt_type);
		mEdtDetailAddress = (EditText) mView
				.findViewById(R.id.address_adt_detail);
		// Built here from the adapters made in initObject, which must therefore have run first.
		mPopWindowSkill = new PopWindowList(mContext, mAdapterSkill);
		mPopWindowAddress = new PopWindowList(mContext, mAdapterClientAddress);
		mLlyAddressParent = (RelativeLayout) mView
				.findViewById(R.id.publish_edt_address);
		mImgDefualtAddress = (ImageView) mView
				.findViewById(R.id.address_img_defualt);

		mTxtProvince = (TextView) mView.findViewById(R.id.address_txt_province);
		// 清除地址传过来的信息
		mTxtCity = (TextView) mView.findViewById(R.id.address_txt_city);
		// Starts empty; the district click refuses to open while the city text is empty.
		mTxtCity.setText("");
		mTxtDistrict = (TextView) mView
				.findViewById(R.id.address_txt_district);
		mEdtDescrible = (EditText) mView
				.findViewById(R.id.publish_edt_question);

		// One params object is shared by the add button and every thumbnail, giving each a
		// 10-pixel margin on all sides.
		mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mParams.setMargins(10, 10, 10, 10);

		mImgAdd.setLayoutParams(mParams);
	}

	@Override
	public void setListener() {
		super.setListener();
		mImgAdd.setOnClickListener(this);
		mBtnPublish.setOnClickListener(this);

		mTxtAudion.setOnClickListener(this);
		mTxtType.setOnClickListener(this);

		mImgDefualtAddress.setOnClickListener(this);
		mTxtProvince.setOnClickListener(this);
		mTxtCity.setOnClickListener(this);
		mTxtDistrict.setOnClickListener(this);
		// A single listener serves every address popup; mIntAddressType, set by the click that
		// opened it, tells whether the row is a province, city, district or saved address.
		mPopWindowAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int arg2,
					long arg3) {
				switch (mIntAddressType) {
				case ADDRESS_TYPE_PROVINCE:
					// Indexing mListProvince matches the popup, because the province branch filled
					// mListAddress from this same list in the same order.
					province = mListProvince.get(arg2);
					mStrSelectedProvince = province.ProvinceName;
					mTxtProvince.setTag(province.ProvinceID);
					mTxtProvince.setText(mStrSelectedProvince);
					mPopWindowAddress.dismiss();

					// The detail address is rebuilt from the chosen names at each level, for
					// example "P", then "P C", then "P C T".
					mEdtDetailAddress.setText(mStrSelectedProvince);

					selectProvinceid = province.ProvinceID;
					// Choosing a province clears the city and district text and resets their ids
					// to 0; with the city text empty, districts can't be opened until a city is
					// picked.
					mTxtCity.setText("");
					mTxtDistrict.setText("");
					selectCityid = 0;
					selectTownid = 0;
					break;
				case ADDRESS_TYPE_CITY:
					city = (City) mListAddress.get(arg2);
					mTxtCity.setText(city.CityName);
					mTxtCity.setTag(city.CityID);
					mStrSelectedCity = city.CityName;
					mEdtDetailAddress.setText(mStrSelectedProvince + " "
							+ city.CityName);

					selectCityid = city.CityID;
					// Choosing a city clears only the district below it.
					mTxtDistrict.setText("");
					mPopWindowAddress.dismiss();

					selectTownid = 0;
					break;
				case ADDRESS_TYPE_DISTRICT:
					district = (District) mListAddress.get(arg2);
					mTxtDistrict.setText(district.TownName);
					mTxtDistrict.setTag(district.TownID);
					mStrSelectedDistrict = district.TownName;
					mEdtDetailAddress.setText(mStrSelectedProvince + " "
							+ mStrSelectedCity + " " + district.TownName);

					selectTownid = district.TownID;
					mPopWindowAddress.dismiss();

					break;
				default:

					// 默认地址
					ClientAddress interfaceAddress = (ClientAddress) mListAddress
							.get(arg2);
					mEdtDetailAddress.setText(interfaceAddress.address);

					mPopWindowAddress.dismiss();

					break;
				}

			}
		});

		// Recorder bound to mImgAcc; success keeps the finished file for play and the subclass,
		// and progress shows the seconds so far, for example 7 becomes "7''".
		mUtilAcc = new UtileAac(mImgAcc, new UtileAac.LoadAcc() {

			@Override
			public void success(File file) {
				mFileAcc = file;

			}

			@Override
			public void progress(int time) {
				mIntAccLength = time;
				mTxtAudion.setText(String.format("%d''", time));
			}
		});

		mPopWindowSkill.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 选择分类
				Skill skill = mListSkill.get(position);
				// The skill id goes in the tag for the subclass to send; the text shows the name.
				mTxtType.setTag(skill.skillID);
				mTxtType.setText(skill.skillName);
				mPopWindowSkill.dismiss();

			}

		});

	}

	/**
	 * 界面切换时回调
	 */
	public void onPause() {
		super.onPause();

	};

	@Override
	public void onDestroyView() {

		// Clears the form when the view goes, so a recreated view starts blank.
		mEdtDetailAddress.setText("");
		mTxtType.setText("");
		mTxtTime.setText("");
		mEdtDescrible.setText("");
		mFileAcc = null;
		super.onDestroyView();
	}

	public void onDestroy() {
		mEdtDetailAddress.setText("");
		mTxtType.setText("");
		mTxtTime.setText("");
		mEdtDescrible.setText("");
		super.onDestroy();
		if (mPlayer != null) {

			// Frees the player and the recorder before the receivers registered in initObject are
			// removed.
			mPlayer.release();
		}
		mUtilAcc.release();
		// Pairs with the two registerReceiver calls in initObject.
		mContext.unregisterReceiver(mBroadCast);
		mContext.unregisterReceiver(addressBroadCast);
	}

	@Override
	public void onStop() {
		// Releases the player when the screen stops.
		UtilLog.log("fragment", "onStop");
		if (mPlayer != null) {

			mPlayer.release();
			// A released player can't be used again; the next play makes a new one.
			mPlayer = null;
		}
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Dispatches every click registered in setListener by view id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.publish_btn_publish: // 发布门槛

			// When UtilDateCheck.isEnd() is false, publishing is blocked with a hint.
			if (!UtilDateCheck.isEnd()) {
				makeToast(getResources().getString(R.string.str_end_hint));
				return;
			}
			try {
				// There are three outcomes. With no user and no stored phone, registration starts.
				// With a stored phone but no user, this click only loads the user model, so
				// publishing waits for the next click. With a user, productSubscribe runs. Any
				// exception is dropped silently.
				if (mUser == null && Common.getUserPhone() == null) {
					// 注册流程
					register();
				} else {
					if (mUser == null)
						mUser = (ClienUser) Common.getValue(Common.USER_MODEL);
					else {
						productSubscribe();
					}
				}

			} catch (Exception e) {
			}

			break;
		case R.id.publish_txt_type: // 服务类型
			// The skill list is downloaded on every click, not cached.
			HttpKit httpSkill = HttpKit.get(getString(R.string.http_skill_list));
			UtilThread.openThread(mContext, httpSkill, new UtilThread.HttpResult() {

				@Override
				public void success(String successResult) {
					try {
						List<Skill> lsitSkill = UtilJson
								.getArrayModel(
										successResult,
										new TypeToken<List<Skill>>() {
										}.getType());
						mListSkill.clear();
						mListSkill.addAll(lsitSkill);
						mAdapterSkill.notifyDataSetChanged();
						// The popup hangs below the clicked type field.
						mPopWindowSkill.showAsDropDown(v, 0, 0);
					} catch (Exception e) {
						makeToast("下载预约分类失败");
					}
				}

				@Override
				public void fail(String failsResult) {
					makeToast(failsResult);
				}
			}

			);

			break;
		case R.id.publish_txt_audion: // 播放声音
			play(v);
			break;
		case R.id.publish_img_add: // 添加图片
			// Enforces the three-photo limit before any picker opens.
			if (mListPhotoFile.size() == 3) {
				makeToast("当前允许最多上传三张图片");
				return;
			}
			// Created on first use; later clicks show the existing dialog.
			if (mDlgImgSelect == null) {
				mDlgImgSelect = new DialogImgSelect(this);
			} else
				mDlgImgSelect.show();

			break;
		case R.id.address_img_defualt: // 点击默认图片
			// Set before the login check so that an item picked from this popup takes the
			// listener's saved-address branch.
			mIntAddressType = ADDRESS_TYPE_DEFUALT;
			// Needs a loaded user with at least one saved address.
			if (mUser == null || mUser.addressList == null
					|| mUser.addressList.size() <= 0) {
				makeToast("你还没有登录");
				return;
			}
			mListAddress.clear();
			mListAddress.addAll(mUser.addressList);
			mAdapterClientAddress.notifyDataSetChanged();
			mPopWindowAddress.showAsDropDown(mLlyAddressParent);
			break;
		case R.id.address_txt_province:
			mIntAddressType = ADDRESS_TYPE_PROVINCE;
			// The province list stays cached until initData clears it.
			if (mListProvince == null) {
				UtilThread.openThread(mContext, mHttpProvince, mRequestAddress);
			} else {
				mListAddress.clear();
				mListAddress.addAll(mListProvince);
				mAdapterClientAddress.notifyDataSetChanged();
				mPopWindowAddress.showAsDropDown(mTxtProvince);
			}
			break;
		case R.id.address_txt_city:
			mIntAddressType = ADDRESS_TYPE_CITY;
			// The tag comes from a province pick or a saved province id; when it is null, nothing
			// opens.
			mIntProvince = (Integer) mTxtProvince.getTag();
			List<InterfaceAddress> mListCity = mMapCity.get(mIntProvince);
			if (mIntProvince == null) {
				return;
			}
			if (mListCity == null) {
				// Old parameters are cleared so that only the current ProvinceID is sent.
				mHttpCity.clear();
				mHttpCity.putParmater("ProvinceID", mIntProvince);
				UtilThread.openThread(mContext, mHttpCity, mRequestAddress);
			} else {
				mListAddress.clear();
				mListAddress.addAll(mListCity);
				mAdapterClientAddress.notifyDataSetChanged();
				mPopWindowAddress.showAsDropDown(mTxtCity);
			}
			break;
		case R.id.address_txt_district:
			mIntAddressType = ADDRESS_TYPE_DISTRICT;
			Object objInt = mTxtCity.getTag();
			// Needs both a visible city name and a city id tag.
			if (mTxtCity.getText().length() <= 0 || objInt == null) {
				return;
			}
			// The city id tag becomes the CityID parameter of the district request.
			mHttpDistrict.putParmater("CityID",
					mTxtCity.getTag());
			UtilLog.log("BaseSubsribePublish", "cityId:" + objInt);
			UtilThread.openThread(mContext, mHttpDistrict, mRequestAddress);

			break;

		default:
			break;
		}
	}

	/**
	 * Runs lazily on the first activity result: it caches the resolver and the add button's size.
	 * The size is read after layout, so thumbnails are compressed to the add button's width and
	 * height.
	 */
	private void init() {

		if (mConver == null) {
			mConver = mContext.getContentResolver();
			mIntAddWidth = mImgAdd.getWidth();
			mIntAddHeight = mImgAdd.getHeight();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks change nothing.
		if (resultCode == Activity.RESULT_OK) {
			init();
			switch (requestCode) {
			// 相机
			case ImagSelect.RESULT_TAKE_PICTURE:
				if (data != null) {
					// The thumbnail is added before decoding and removed again if decoding fails,
					// so views and files stay paired.
					ImageView img = creatImgView();
					File fileCapturedImage = new File(
							data.getStringExtra("path"));
					if (fileCapturedImage != null && mListPhotoFile != null) {
						try {
							fileCapturedImage = UtilFile
									.getFile(fileCapturedImage);
							Bitmap bitmap = UtilImage.CompressionImage(
									fileCapturedImage, mIntAddWidth,
									mIntAddHeight);
							// The file is only recorded after compression has succeeded.
							mListPhotoFile.add(fileCapturedImage);
							img.setImageBitmap(bitmap);
						} catch (Exception e) {
							e.printStackTrace();
							// No photo was added, so its thumbnail goes too.
							mLlyPhoto.removeView(img);
						}
					} else
						makeToast("拍照失败");
				}
				break;
			// 相册
			case ImagSelect.RESULT_SELECT_IMG:
				if (data != null) {
					ImageView addImg = creatImgView();
					// The chosen image's Uri is read from Common's stored value, not from the
					// result intent.
					Uri uri = (Uri) Common.getValue();
					try {
						addImg.setImageBitmap(UtilImage.CompressionImage(uri,
								mConver, mIntAddWidth, mIntAddHeight));
						// If converting the Uri to a file throws, the bitmap already set is
						// discarded with its view, and no file is added.
						mListPhotoFile.add(UtilFile.getFile(uri, mConver));
					} catch (Exception e) {
						e.printStackTrace();
						mLlyPhoto.removeView(addImg);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 创建一个View
	 * 
	 * @return
	 */
	private ImageView creatImgView() {
		// Inserted at index 0, so the newest photo comes first and the add button stays last.
		ImageView addImg = (ImageView) mInflater.inflate(R.layout.view_img,
				null);
		addImg.setBackgroundResource(R.color.color_white);
		addImg.setLayoutParams(mParams);
		mLlyPhoto.addView(addImg, 0);
		return addImg;
	}

	/**
	 * 播放
	 */
	protected void play(View v) {

		// Does nothing until a recording exists.
		if (mFileAcc != null) {
			try {
				// Acts as a toggle. The first tap creates the player, a tap while playing stops it
				// and returns, and any other tap resets the player so it can take a new source.
				if (mPlayer == null) {
					mPlayer = new MediaPlayer();
					// 播放结束
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							mTxtAudion.setSelected(false);
						}
					});
				} else if (mPlayer.isPlaying()) {
					mPlayer.stop();
					mTxtAudion.setSelected(false);
					return;
				} else {
					mPlayer.reset();
				}
			} catch (Exception e) {
				// Reset so the player can take a data source again.
				mPlayer.reset();
			}

			try {
				// prepare is synchronous; on an IOException the label stays unselected and nothing
				// plays.
				mPlayer.setDataSource(mFileAcc.getPath());
				mPlayer.prepare();
				mPlayer.start();
				mTxtAudion.setSelected(true);
			} catch (IOException e) {
			}

		}
	}

	/**
	 * Shows a phone-number dialog; confirming logs in or registers on a worker thread, and the
	 * result comes back through mHandler.
	 */
	private void register() {
		// 手机注册页面
		mDialogRegister = new Dialog(mContext, R.style.CustomDialogStyle);
		mDialogRegister.setContentView(R.layout.dialog_register);
		mDialogRegister.show();

		final EditText editText = (EditText) mDialogRegister
				.findViewById(R.id.register_edt_phone);

		Button sure = (Button) mDialogRegister.findViewById(R.id.register_btn_sure);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String phone = editText.getText().toString().trim();
				if (phone.length() == 0) {
					makeToast("请输入电话号码");
					return;
				}
				showLoading();

				// Network work stays off the main thread; UI updates happen in mHandler.
				new Thread() {
					public void run() {
						mUser = Common.clientUserRegisterOrLogin(
								getString(R.string.http_client_login), phone);
						if (mUser == null) {
							// 注册失败由Handler提示
							mHandler.sendEmptyMessage(HTTP_REGISTER_SUCCESS);
							return;
						}
						// 取出地址
						List<ClientAddress> addressList = mUser.addressList;
						UtilLog.log("dd", mUser.clientPhone + "++" + "");
						if (addressList != null) {

							// Every entry flagged isDefault == 1 is saved, so with several
							// defaults the last one wins.
							for (int i = 0; i < addressList.size(); i++) {

								if (addressList.get(i).isDefault == 1) {
									String address = addressList.get(i).address;
									UtilLog.log("dd", mUser.clientPhone + "=="
											+ address + "");
									// 存本地地址
									Constant.getShareEditor(mContext).putString(
											Constant.SHARE_DEFAULT_ADDRESS,
											address).commit();
								}
							}
						}
						// 通知地址更新

						Intent addressIntent = new Intent(PersonDetailActivity.action);
						// Caught by addressBroadCast, which calls initDataEnd so the saved default
						// address shows up.
						mContext.sendBroadcast(addressIntent);
						// A stored phone makes later publish clicks skip registration.
						Constant.getShareEditor(mContext)
								.putString(Common.USER_PHONE, phone).commit();
						UtilLog.log("dd", mUser.clientPhone + "==" + 2 + "");
						mHandler.sendEmptyMessage(HTTP_REGISTER_SUCCESS);
					};
				}.start();
			}
		});
	}

	/**
	 * Subclasses submit the order here; mHandler's success and fail cases read msg.obj as a
	 * String.
	 */
	protected abstract void productSubscribe();

	/**
	 * 提交完成后清除，子类可重写
	 */
	protected void clear() {

	}

	/**
	 * Runs on the main thread and handles publish results, registration results and the timed
	 * closing of the confirmation dialog.
	 */
	protected Handler mHandler = new Handler() {
		// Kept in a field so that the HTTP_HINT_OVER case can dismiss the dialog shown by the
		// success case.
		private DialogOrderPublish publish;

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HTTP_TYPE_SUCESS:

				stopLoading();
				// The response JSON; its message is shown as a toast before anything else.
				String strResult = (String) msg.obj;
				UtilLog.log("map", strResult);
				makeToast(UtilJson.getMessage(strResult));
				try {
					HashMap map = UtilJson.getModel(strResult, HashMap.class);
					if (map != null) {
						// Only a response that carries subscribeID schedules the push time and
						// starts SubscribleService with the check operation and the chosen address
						// names.
						Object subscribeId = map.get("subscribeID");
						if (subscribeId != null) {
							UtilPublish.pushTime(mContext, subscribeId);
							// 启动服务

							try {

								Intent intents = new Intent(
										"com.bririvo.quickhelpclient.util.subscribleService");
								Bundle bundle = new Bundle();
								bundle.putInt("op", SubscribleService.OP_CHECK_IS_GET);
								bundle.putString("subscribeId",
										subscribeId.toString());
								bundle.putString("mStrSelectedProvince",
										mStrSelectedProvince);
								bundle.putString("mStrSelectedCity",
										mStrSelectedCity);
								bundle.putString("mStrSelectedDistrict",
										mStrSelectedDistrict);
								intents.putExtras(bundle);
								// Restricting the intent to this package makes it explicit, which
								// Android 5.0 and later require for startService.
								intents.setPackage(mContext.getPackageName());
								mContext.startService(intents);
								Log.d("map", "发送serviceStart"
										+ subscribeId.toString());
							} catch (Exception e1) {
								// Writes the stack trace into a string for the log.
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								e1.printStackTrace(new PrintStream(baos));
								UtilLog.log("map", baos.toString());
							}
						}
					}

				} catch (Exception e) {
				}
				// 重置文件
				if (mListPhotoFile != null && mListPhotoFile.size() > 0)
					mListPhotoFile.clear();
				// The form reset runs whether or not the response could be parsed.
				mEdtDetailAddress.setText("");
				mEdtDescrible.setText("");
				mTxtAudion.setText("0''");
				mFileAcc = null;
				mTxtType.setText("");
				mTxtTime.setText("");
				// 地址选择
				// 还原成默认
				mEdtDetailAddress.setText("");
				// 清除上传图片
				mLlyPhoto.removeAllViews();
				// mImgAdd is added back after removeAllViews, so the add button stays available.
				mLlyPhoto.addView(mImgAdd);
				// Hook for subclasses to reset their own fields.
				clear();
				// Shown for one second; the worker thread below then posts HTTP_HINT_OVER.
				publish = new DialogOrderPublish(mContext);
				publish.show();
				// 一秒后消失
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							mHandler.sendEmptyMessage(HTTP_HINT_OVER);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}.start();
				// Tapping the dialog tells the main screen and the order list to refresh.
				publish.setmOnclick(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 发送主界面刷新
						Intent mainIntent = new Intent(MainFragmentActivity.BROADT_CAST_MAIN);
						mainIntent.putExtra("type", MainFragmentActivity.MANAGER_TYPE_ORDER_LIST);
						mainIntent.putExtra("type", MainFragmentActivity.MANAGER_TYPE_ORDER_LIST);
						mContext.sendBroadcast(mainIntent);
						// 发送订单刷新
						Intent orderIntent = new Intent(OrderFormFragment.BROADT_CAST_CHANGE_ORDER);
						orderIntent.putExtra(OrderFormFragment.MANAGER_TYPE, OrderFormFragment.MANAGER_TYPE_REFRESH_ORDER);
						mContext.sendBroadcast(orderIntent);
					}

				});

				break;

			case HTTP_TYPE_FAIL:
				stopLoading();
				// The failure text is shown in a dialog rather than a toast.
				showPublishFailDialog(mContext, (String) msg.obj);
				break;
			// Reached both when registration succeeds and when it fails; a non-null mUser
			// continues straight to publishing.
			case HTTP_REGISTER_SUCCESS:
				stopLoading();
				if (mUser != null) {
					productSubscribe();
				} else {
					makeToast("注册失败");
				}
				// The registration dialog closes either way.
				mDialogRegister.dismiss();
				break;
			case HTTP_HINT_OVER:
				// Closes the confirmation dialog created in the success case.
				publish.dismiss();
				break;

			default:
				break;
			}
		}

	};

}
