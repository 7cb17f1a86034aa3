/*
 * Holds app-wide state in static fields: a string-keyed HashMap for passing objects between
 * screens, the image cache and server URLs set up in init, and key names for user data. init does
 * its setup once, guarded by the map still being null, and each cache method needs it to have run,
 * or the map access throws NullPointerException. putValue(Object) and getValue() share one fixed
 * key, so they act as a one-shot slot: a later put overwrites it, and getValue() removes what it
 * returns. The login call stores the returned user under USER_MODEL, where getUserPhone and
 * getUserId read it.
 */
package com.bririvo.quickhelpclient;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.quickhelpclient.model.ClienUser;
import com.example.baseprojct.HttpKitNew;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilCachImageTwo;
import com.example.baseprojct.util.UtilFile;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.util.UtilMessage;

import java.util.HashMap;

/**
 * 
 * @project quickHelp
 * @purpose 资源表
 */
public class Common {

	private static UtilCachImageTwo IMG_CACH;

	public static String URL_FILE;

	/** 集合是暂时利用的缓存 */
	private static HashMap<String, Object> MAP_CACH;
	/**
	 * 集合缓存 的最后的 任意key
	 */
	private static final String STR_COMMON_VALUE = "_value";

	public static void init(Context settingContext) {

		if (MAP_CACH == null) {
			// --------- 初始化函数,类似入口函数 -----------

			// 初始化日志
			UtilLog.initLog("quickHelp.txt");

			// 资源
			Resources resources = settingContext.getResources();
			// 判断是否应该统一标准
			UtilMessage.isCancel = false;
			// 缓存资源
			URL_FILE = resources.getString(R.string.img_url);
			IMG_CACH = UtilCachImageTwo.newInstance(URL_FILE);

			// http请求的 url
			HttpKit.SERVER_URL = resources.getString(R.string.api_url);
			HttpKitNew.SERVER_URL = HttpKit.SERVER_URL;
			// 集合缓存实例化
			MAP_CACH = new HashMap<String, Object>();

			// 上传限制
			UtilFile.setMaxUpLoad(512000L);

		}
	}

	/**
	 * A null path shows the no_pic drawable, while the four-argument form leaves the view as it
	 * is.
	 */
	public static void loadImg(String imgPath, ImageView imageView) {

		if (imgPath != null)
			IMG_CACH.loadImgaview(imgPath, imageView, true, false);
		else
			imageView.setImageResource(R.drawable.no_pic);

	}

	public static void loadImg(String imgPath, ImageView imageView,
			boolean isUsCach, boolean isCicle) {
		if (imgPath != null)
			IMG_CACH.loadImgaview(imgPath, imageView, isUsCach, isCicle);

	}

	public static void putValue(String key, Object obj) {
		MAP_CACH.put(key, obj);

	}

	public static void putValue(Object obj) {
		MAP_CACH.put(STR_COMMON_VALUE, obj);
	}

	/**
	 * Reads without removing, unlike getValue() and removeValue.
	 */
	public static Object getValue(String key) {
		return MAP_CACH.get(key);
	}

	public static Object getValue() {
		return MAP_CACH.remove(STR_COMMON_VALUE);
	}

	/**
	 * Returns null when no user has been stored under USER_MODEL yet.
	 */
	public static String getUserPhone() {
		ClienUser clienUser = (ClienUser) MAP_CACH.get(Common.USER_MODEL);
		return clienUser == null ? null : clienUser.clientPhone;
	}
	public static String getUserId() {
		ClienUser clienUser = (ClienUser) MAP_CACH.get(Common.USER_MODEL);
		return clienUser == null ? null : clienUser.clientID;
	}

	public static Object removeValue(String key) {
		return MAP_CACH.remove(key);
	}

	// ---------------------------- 头部选择 --------------

	public static void showBack(Activity activity, boolean isShowBack) {
		TextView address = (TextView) activity
				.findViewById(R.id.head_txt_address);

		ImageView back = (ImageView) activity.findViewById(R.id.head_img_back);

		if (isShowBack) {
			address.setVisibility(View.GONE);
			back.setVisibility(View.VISIBLE);
		} else {
			address.setVisibility(View.VISIBLE);
			back.setVisibility(View.GONE);
		}
	}

	// ------------------------ 一些名字统一设置在这里 ---------------------

	public static String USER_PHONE = "user_phone";
	public static String USER_NAME = "user_name";
	public static String USER_ADDRESS = "user_address";
	public static String USER_ID = "user_id";

	// 当前选择的省和市
	public static String USER_LOCAL_PROVINCE = "local_province";
	public static String USER_LOCAL_CITY = "local_city";

	public static String WARM_SHOW = "warm_show";
	public static String DUTY_SHOW = "duty_show";

	public static String USER_MODEL = "user_model";

	public static boolean BLN_UID = false;

	/** 客户登录与注册合二为一 */
	public static ClienUser clientUserRegisterOrLogin(String url, String userPhone) {

		// Posts the phone with client type 1, parses the reply into a ClienUser and stores it
		// under USER_MODEL; any exception, including a reply that cannot be parsed, makes the
		// result null.
		HttpKit httpKit = HttpKit.post(url);
		// 添加求情参数
		httpKit.putParmater("clientPhone", userPhone);
		// 客户端类型
		httpKit.putParmater("client", 1);

		String result;
		ClienUser clientUser;
		try {
			result = httpKit.requestService();

			clientUser = UtilJson.getModel(result, ClienUser.class);

			// The phone that was sent is written back onto the model, so later checks that compare
			// publishUserId with clientPhone use it.
			clientUser.clientPhone = userPhone;

			// 保留对象
			putValue(USER_MODEL, clientUser);

			// Push registration runs only when BLN_UID is on and a push id is waiting.
			if (BLN_UID && PUSH_ID.length() > 0) {
				registerPush(userPhone, PUSH_ID);
			}
		} catch (Exception e) {
			clientUser = null;
		}
		return clientUser;
	}

	// ps:电话号码或者id
	public static String PUSH_ID = "";
	/** 类型:1电话号码,0id */
	public static String LOCATIN_TYPE = "";
	public static String LOCATIN_ID = "";

	public static String registerPush(String username, String pushId) {
		HttpKit httpKit;

		String mWebNewMaster = "http://push.example/index.php/Push/Pushrolls/LoginPush/";

		String result = null;

		httpKit = HttpKit.get(mWebNewMaster).selfRequest();// 请求的网址
		httpKit.putParmater("userid", username);
		httpKit.putParmater("pushid", pushId);
		httpKit.putParmater("sjname", "quickhelpclient");

		// Returns the raw reply, or null when the request throws.
		try {
			result = httpKit.requestService();
			// Cleared once registered; a failed request keeps it for the next login.
			PUSH_ID = "";
		} catch (Exception e) {
		}

		return result;
	}

	public static final int USER_TYPE_USER = 1;

}
