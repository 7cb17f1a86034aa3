// Stand-in for the Baidu push SDK's PushManager: the push server is not rebuilt. startWork binds this device
// and answers as the real service announces a bind to the app: the broadcast
// "com.baidu.android.pushservice.action.RECEIVE" sent to the app's own package, with byte[] extra "content"
// = {"response_params":{"user_id":..}}. The user id is derived from the api key and package, so one
// app and key always get the same one.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
		String pkg = context.getPackageName();
		try {
			JSONObject params = new JSONObject();
			params.put("user_id", String.valueOf((apiKey + "/" + pkg).hashCode() & 0x7fffffffL));
			JSONObject content = new JSONObject();
			content.put("response_params", params);
			Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
			intent.setPackage(pkg);
			intent.putExtra("content", content.toString().getBytes());
			context.sendBroadcast(intent);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
