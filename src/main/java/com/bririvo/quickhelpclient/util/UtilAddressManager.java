/*
 * Resolves a province, city and district name to server ids by calling three lookup endpoints in
 * turn. Each call is scoped by the id the previous one found. All work runs on one background
 * thread started by the constructor, which getLocalType creates and then drops. The deepest level
 * found sets the local type (1, 2 or 3), id, name and open status. These values are written to
 * shared preferences and announced to MapMasterFragment by broadcasts. When no province is found,
 * only a not-open broadcast is sent.
 */
package com.bririvo.quickhelpclient.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bririvo.quickhelpclient.MapMasterFragment;
import com.bririvo.quickhelpclient.model.City;
import com.bririvo.quickhelpclient.model.District;
import com.bririvo.quickhelpclient.model.Province;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilLog;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class UtilAddressManager {
	public final static String LOCAL_ID = "local_type_id";
	public final static String LOCAL_NAME = "local_type_name";
	public final static String LOCAL_TYPE = "local_type";
	public static String[] addrePoint = new String[] { "省", "市", "县" };
	private Context mContext;
	/**
	 * Depth of the match: -1 none, 1 province, 2 city, 3 district; saved under LOCAL_TYPE.
	 */
	private int mIntCount;
	private int mIntLocalId;
	private String mStrLocalName;

	/**
	 * Open status of the deepest match; any value other than 1 triggers the not-open broadcast.
	 */
	private int mIntOpenStatus;

	/**
	 * Returns its input unchanged; every name passes through here before it is sent.
	 */
	private static String getAddress(String address) {
		return address;
	}

	private UtilAddressManager(Context pContext, final String provinceName,
			final String cityName, final String districtName) {
		this.mContext = pContext;
		// Stays -1 if the province lookup fails, so the preference writes are skipped and only the
		// not-open broadcast goes out.
		mIntCount = -1;
		// requestService returns the response body directly, so the three lookups run here rather
		// than on the caller's thread.
		new Thread() {
			public void run() {
				Province selectedProvince = selectedProvince(provinceName);
				// District id saved on its own; 0 when no district resolves.
				int mIntDisId = 0;
				if (selectedProvince != null) {
					// 省级别
					mIntCount = 1;
					mIntLocalId = selectedProvince.ProvinceID;
					mStrLocalName = selectedProvince.ProvinceName;
					UtilLog.log(" UtilAddress", provinceName
							+ "selectedProvince");
					// 查询状态
					mIntOpenStatus = selectedProvince.OpenStatus;

					// If no city is found, the level, id, name and status keep their province
					// values.
					City selectedCity = selectedCity(cityName,
							selectedProvince.ProvinceID);
					if (selectedCity != null) {
						mIntCount = 2;
						mIntLocalId = selectedCity.CityID;
						mStrLocalName = selectedCity.CityName;
						mIntOpenStatus = selectedCity.OpenStatus;
						District selectedDistrict = selectedDistrict(districtName,
								selectedCity.CityID);
						if (selectedDistrict != null) {
							mIntCount = 3;
							mIntLocalId = selectedDistrict.TownID;
							mStrLocalName = selectedDistrict.TownName;
							mIntDisId = selectedDistrict.TownID;
							UtilLog.log(" UtilAddress", mStrLocalName
									+ "selectedDistrict");
							mIntOpenStatus = selectedDistrict.OpenStatus;
						} else {
							// Asked once more; a district the server doesn't know stays 0.
							District again = selectedDistrict(districtName,
									selectedCity.CityID);
							if (again != null)
								mIntDisId = again.TownID;
						}
					}
					// 保存到本地

		     SharedPreferences.Editor shareEditor = Constant
					   .getShareEditor(mContext);
		     // Example: province found but no city saves the province id, with 0 for both city and
		     // district.
		     shareEditor.putInt(Constant.SHARE_CITY_ID, selectedCity == null ? 0 : selectedCity.CityID);
             shareEditor.putInt(Constant.SHARE_PROVINCE_ID, selectedProvince.ProvinceID);
             shareEditor.putInt(Constant.SHARE_DISTRICT_ID, mIntDisId);
			 shareEditor.commit();
				}
				// Example: province and city found but no district gives type 2 with the city's
				// id, name and status.
				if (mIntCount != -1) {

					SharedPreferences.Editor shareEditor = Constant
							.getShareEditor(mContext);
					shareEditor.putInt(LOCAL_TYPE, mIntCount);
					shareEditor.putInt(LOCAL_ID, mIntLocalId);
					shareEditor.putString(LOCAL_NAME, mStrLocalName);
					shareEditor.commit();
					
					// Two broadcasts share this action: the first carries the type extra, the
					// second the change_address extra.
					Intent mIntent3 = new Intent(
							MapMasterFragment.BROADT_CAST_MAP);
					mIntent3.putExtra("type", MapMasterFragment.MAP_MANAGER_TYPE_ADV);
					mContext.sendBroadcast(mIntent3);
					
					
		

					Intent mIntent4 = new Intent(
							MapMasterFragment.BROADT_CAST_MAP);
					mIntent4.putExtra("change_address", MapMasterFragment.MAP_CHANGE_ADDRESS);
					mContext.sendBroadcast(mIntent4);
					// The not-open notice follows the address broadcasts whenever the deepest
					// match's status is not 1.
					if (mIntOpenStatus != 1) {
						Intent mIntentNoOpen = new Intent(
								MapMasterFragment.BROADT_CAST_MAP);
						mIntentNoOpen.putExtra("type", MapMasterFragment.MAP_MANAGER_TYPE_SHOW_NO_OPEN);
						mContext.sendBroadcast(mIntentNoOpen);

					
					}
				} else {
					Intent mIntent3 = new Intent(
							MapMasterFragment.BROADT_CAST_MAP);
					mIntent3.putExtra("type", MapMasterFragment.MAP_MANAGER_TYPE_SHOW_NO_OPEN);
					mContext.sendBroadcast(mIntent3);
				}
			};
		}.start();
	}

	public static void getLocalType(Context pContext,
			final String provinceName, final String cityName,
			final String districtName) {
		new UtilAddressManager(pContext, provinceName, cityName, districtName);
	}

	/**
	 * Takes the first entry of the show_data list. Any network or parse exception, or an empty
	 * list, gives null.
	 */
	private Province selectedProvince(String strProvince) {
		HttpKit mHttpKit = HttpKit.get("System/Agency/CityId/alt/json");
		mHttpKit.putParmater("ProvinceName", getAddress(strProvince));
		try {
			String strResult = mHttpKit.requestService();
			List<Province> listProvince = UtilJson
					.getArrayModel(strResult,
					new TypeToken<List<Province>>() {
					}.getType());

			if (listProvince != null && listProvince.size() > 0) {
				return (listProvince.get(0));
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Same lookup as selectedProvince, filtered by CityName and the province id; returns the first
	 * match or null.
	 */
	private City selectedCity(String strCity, int provinceId) {
		HttpKit mHttpKit = HttpKit.get("System/Agency/CitysId/alt/json");
		mHttpKit.putParmater("CityName", getAddress(strCity));
		mHttpKit.putParmater("ProvinceID", provinceId);

		try {
			String strResult = mHttpKit.requestService();
			List<City> listCity = UtilJson
					.getArrayModel(strResult,
					new TypeToken<List<City>>() {
					}.getType());
			if (listCity != null && listCity.size() > 0) {
				return listCity.get(0);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Same lookup filtered by TownName and the city id; returns the first match or null.
	 */
	private District selectedDistrict(String strDistrict, int cityId) {
		HttpKit mHttpKit = HttpKit.get("System/Agency/CitysoneId/alt/json");
		mHttpKit.putParmater("TownName", getAddress(strDistrict));
		mHttpKit.putParmater("CityID", cityId);
		try {
			String strResult = mHttpKit.requestService();

			List<District> listDistrict = UtilJson
					.getArrayModel(strResult,
					new TypeToken<List<District>>() {
					}.getType());
			if (listDistrict != null && listDistrict.size() > 0) {
				return listDistrict.get(0);
			}
		} catch (Exception e) {
		}
		return null;
	}
}
