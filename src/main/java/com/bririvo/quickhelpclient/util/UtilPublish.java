/*
 * Sends an order push three times, fifteen seconds apart, from a background thread. Each send
 * posts the order id with the latitude and longitude last saved in shared preferences. The first
 * send goes to send5mv5 and the next two to send5mv4. Each reply sets the static status to 200 or
 * 500, and later replies overwrite earlier ones.
 */
package com.bririvo.quickhelpclient.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.android.common.logging.Log;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilThread;

/**
 * 推送订单
 * 
 */
public class UtilPublish {
	static int status = 200;

	public static void pushTime(final Context mContext, final Object subscribeId) {
		new Thread() {
			public void run() {
				try {

					// Sends go out about 15, 30 and 45 seconds after the call; an interrupt stops
					// any sends still pending.
					sleep(15000);

					pushorder(mContext, "Need/Require/send5mv5/alt/json",
							subscribeId);
					Log.d("map", "第一个15秒");
					Log.d("map", "第一个15秒");
					sleep(15000);
					pushorder(mContext, "Need/Require/send5mv4/alt/json",
							subscribeId);
					Log.d("map", "第二个15秒");
					sleep(15000);
					pushorder(mContext, "Need/Require/send5mv4/alt/json",
							subscribeId);
					Log.d("map", "第三个15秒");

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}.start();

	}

	/*
	 * 获取本地的经纬度 发送的到服务器
	 */
	public static void pushorder(final Context context, String url,
			Object orderid) {
		// 获取本地的经纬度

		SharedPreferences sharePref = Constant.getShare(context);
		// A location never saved is sent as 0, 0.
		float lat = sharePref.getFloat(Constant.SHARE_LAT, 0);
		float lon = sharePref.getFloat(Constant.SHARE_LON, 0);
		Log.d("map", orderid + "===" + lat + "==" + lon);
		HttpKit httpKitOrder = HttpKit.get(url);
		httpKitOrder.putParmater("subscribeID", orderid);
		httpKitOrder.putParmater("latitude", lat);
		httpKitOrder.putParmater("longitude", lon);

		// The request runs on UtilThread's thread, so pushorder returns before the reply arrives.
		UtilThread.openThread(httpKitOrder, new UtilThread.HttpResult() {
			@Override
			public void success(String result) {
				Log.d("map", result + "==ok");
				status = 200;
			}

			@Override
			public void fail(String result) {
				status = 500;
			}

		});
	}
}
