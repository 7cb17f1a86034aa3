/*
 * Checks for an app update. It builds a request to the version endpoint carrying the app key,
 * hands it to UtilVersionUpdate and calls show. The callback copies lastest, updateurl and desc
 * into the server version model.
 */
package com.bririvo.quickhelpclient.util;

import android.content.Context;

import com.bririvo.quickhelpclient.R;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.widget.UtilVersionUpdate;

import java.util.HashMap;

public class UtilCheckVersion {
	public static void checkVersion(final Context mContext) {
		HttpKit mHttpKit = HttpKit.get(mContext
				.getString(R.string.http_update_version));
		mHttpKit.putParmater("appKey", mContext.getString(R.string.app_key));
		new UtilVersionUpdate(mContext, mHttpKit,
				new UtilVersionUpdate.VersionCallBack() {
					public void getData(String jsonString,
							UtilVersionUpdate.ServerVersion mVersion) {
						// getModel unwraps show_data, so these keys are read inside that object; a
						// missing key leaves its field null.
						HashMap<String, Object> map = UtilJson.getModel(
								jsonString, HashMap.class);
						mVersion.versionName = (String) map.get("lastest");
						mVersion.ApkPath = (String) map.get("updateurl");
						mVersion.versionDescrible = (String) map.get("desc");
					}
				}).show();
	}
}
