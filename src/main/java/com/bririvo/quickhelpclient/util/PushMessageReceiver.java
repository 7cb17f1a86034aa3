/*
 * Handles the push service's broadcasts. A RECEIVE broadcast carrying the bind response yields the
 * push user id, which is stored in Common and, when a user model is cached, registered against
 * that user's phone on a new thread. A notification CLICK carries JSON with a message id "msg" and
 * a type "tp". The type picks which detail screen opens, and the id is handed over through
 * Common.putValue. For types 4 and 20, queryOrder first fetches the subscribe record and picks the
 * screen from it. Once Common.BLN_UID is true, later RECEIVE broadcasts skip the id extraction.
 */
package com.bririvo.quickhelpclient.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bririvo.quickhelpclient.AdertisementDetailActivity;
import com.bririvo.quickhelpclient.Common;
import com.bririvo.quickhelpclient.MasterRespondActivity;
import com.bririvo.quickhelpclient.R;
import com.bririvo.quickhelpclient.SubscribeDetailActivity;
import com.bririvo.quickhelpclient.SubscribeDetailMerchantActivity;
import com.bririvo.quickhelpclient.TrendsDetailActivity;
import com.bririvo.quickhelpclient.model.ClienUser;
import com.bririvo.quickhelpclient.model.Subscribe;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.util.UtilThread;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
	public static String PUSHMESSAGE = "com.PushMessageReceiver";
	Subscribe sc;

	private UtilThread orderDitail;
	// 用于接收和通知交互的自定义函数
	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.baidu.android.pushservice.action.MESSAGE")) {
			intent.getExtras().getString("message_string");
		} else if (action.equals("com.baidu.android.pushservice.action.RECEIVE")) {
			// 获取内容数据
			byte[] content = intent.getByteArrayExtra("content");
			// 消息内容转换为字符串
			String contentStr = "";
			// A missing content extra leaves contentStr empty, so the JSONObject constructor
			// throws and BLN_UID stays false until a later RECEIVE parses.
			if (content != null) {
				// Decoded with the platform default charset, which is UTF-8 on Android.
				contentStr = new String(content);
			}
			// 获取PushUserID
			if (!Common.BLN_UID) {
				try {
					JSONObject jsonResponse = new JSONObject(contentStr)
							.getJSONObject("response_params");
					Common.PUSH_ID = jsonResponse.getString("user_id");
					// Set only after user_id has been read, so a response without it keeps the
					// flag false.
					Common.BLN_UID = true;
					final ClienUser user = (ClienUser) Common
							.getValue(Common.USER_MODEL);
					if (user != null) {
						// Registration needs both a cached user and a non-empty id. It runs on its
						// own thread so the call does not block onReceive, which runs on the main
						// thread.
						if (Common.PUSH_ID.length() > 0) {
							new Thread() {
								public void run() {
									Common.registerPush(user.clientPhone,
											Common.PUSH_ID);// 开启注册推送服务
								};
							}.start();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (action.equals("com.baidu.android.pushservice.action.notification.CLICK")) {
			// Common is initialised with this context before any of its values are written below.
			Common.init(context);
			String contentTxt = intent
					.getStringExtra("extra_extra_custom_content");
			UtilLog.log("nocationsfsd", contentTxt);
			int n_type = 0;
			int msgid;
			try {
				JSONObject jo = new JSONObject(contentTxt);

				// Both msg and tp must be present as integers; if either is missing, the
				// JSONException skips the switch and no screen opens.
				msgid = jo.getInt("msg");
				n_type = jo.getInt("tp");
				// Example: {"msg":12,"tp":7} stores 12 and opens TrendsDetailActivity; a tp such
				// as 3 matches no case and does nothing.
				switch (n_type) {
				case 1:// 响应抢单
					Common.putValue(msgid);
					Intent intent1 = new Intent(context,
							MasterRespondActivity.class);
					// The context here is not an activity, so starting an activity from it needs
					// FLAG_ACTIVITY_NEW_TASK.
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent1);
					break;
				case 7:
					Common.putValue(msgid);
					Intent intent2 = new Intent(context,
							TrendsDetailActivity.class);
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent2);
					break;
				case 8:// 广告
					Common.putValue(msgid);
					Intent intent3 = new Intent(context,
							AdertisementDetailActivity.class);
					intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent3);

					break;
				case 4:
					UtilLog.log("nocationsfsd", msgid + "---");
					Common.putValue(msgid);
					// Type 4 stores the id before fetching; type 20 below only fetches.
					queryOrder(context, msgid);
					break;
				case 20:
					queryOrder(context, msgid);
					break;
				// Type 5 stores the id but opens no screen.
				case 5:
					UtilLog.log("nocationsfsd", msgid + "---");

					Common.putValue(msgid);
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the id as SubscribeID on a new thread only when a user phone is known; the response is
	 * not read.
	 */
	private void readSubscribe(int id) {
		String phone = Common.getUserPhone();
		if (phone != null) {
			final int ids = id;
			new Thread() {
				public void run() {
					String urlStr = "Need/Require/list_detail/alt/json";
					HttpKit mHttpKits = HttpKit.get(urlStr);
					mHttpKits.putParmater("SubscribeID", ids);
					try {
						mHttpKits.requestService();
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	/**
	 * Sends sid as subscribeID through UtilThread.openThread; the screen is opened from the
	 * success callback.
	 */
	public void queryOrder(final Context context, final int sid) {
		HttpKit mHttpKits = HttpKit.get(context
				.getString(R.string.http_subscribe_list_detail));
		mHttpKits.putParmater("subscribeID", sid);

		UtilThread.openThread(mHttpKits, new UtilThread.HttpResult() {
			@Override
			public void success(String result) {
				try {
					UtilLog.log("nocationsfsd", result + "--++++-");
					Subscribe scs = UtilJson
							.getModel(result, Subscribe.class);
					// The parsed model is stored under this key before the detail screen starts.
					Common.putValue("subsribeDtail", scs);
					Intent intent1 = null;
					// subscribeType 3 selects the merchant detail screen, and any other value the
					// ordinary one.
					if (scs.subscribeType == 3) {
						intent1 = new Intent(context,
								SubscribeDetailMerchantActivity.class);
					} else {
						intent1 = new Intent(context,
								SubscribeDetailActivity.class);
					}

					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail(String result) {
				// A failed request is only logged.
				UtilLog.log("nocationsfsd", result + "--++++-");

			}
		});
	}

}
