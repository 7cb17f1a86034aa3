/*
 * Holds shared key names and selection state. The SHARE_ strings are keys into one private
 * SharedPreferences file named by SHARE_NAME, which both helpers open. The int fields are mutable
 * static values that live for the process and are not persisted.
 */
package com.bririvo.quickhelpclient.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Constant {
	public static String PAGE="page";
	public static String PAGE_SIZE="page_size";
	public static String COUNT="count";
	public static String MESSAGE="message";
	public static String SHARE_NAME="quick_help";
	public static String SHARE_LAT="lat";
	public static String SHARE_LON="lon";
	public static String SHARE_PROVINCE="province";
	public static int SHARE_PROVINCE_SELECT=0;
	public static String SHARE_PROVINCE_ID="province_id";
	public static String SHARE_CITY="city";
	public static int SHARE_CITY_SELECT=0;
	public static String SHARE_CITY_ID="city_id";
	public static String SHARE_DISTRICT_ID="district_id";
	public static String SHARE_DISTRICT="district";
	public static String SHARE_USER_PROVINCE="user_province";
	public static String SHARE_USER_CITY="user_city";
	public static String SHARE_DEFAULT_ADDRESS="default_address";
	/**选择的City的位置*/
	public static int SHARE_CITY_position;

	/**获取share*/
	public static SharedPreferences getShare(Context context){
		return context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
	}
	/**得到share的editor保存数据*/
	public static SharedPreferences.Editor getShareEditor(Context context){
		// Each call returns a fresh editor, and its writes persist only once commit or apply is
		// called on that editor.
		return context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).edit();
	}
}
