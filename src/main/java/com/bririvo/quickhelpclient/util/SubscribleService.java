/*
 * Started service that never binds. For op 77 it passes the order id and the province, city and
 * district extras on to UtilSubscribleNotice.checkIsGet. Null intents and other ops do nothing.
 */
package com.bririvo.quickhelpclient.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 订单检查服务（action com.bririvo.quickhelpclient.util.subscribleService）。
 * op 为 77 时：订单发布五分钟后检查是否有师傅接单（UtilSubscribleNotice.checkIsGet）
 */
public class SubscribleService extends Service {
	public static final int OP_CHECK_IS_GET = 77;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null when the system restarts the service, so it is checked before any
		// extra is read.
		if (intent != null && intent.getIntExtra("op", 0) == OP_CHECK_IS_GET) {
			UtilSubscribleNotice.checkIsGet(intent.getStringExtra("subscribeId"), this,
					intent.getStringExtra("mStrSelectedProvince"),
					intent.getStringExtra("mStrSelectedCity"),
					intent.getStringExtra("mStrSelectedDistrict"));
		}
		// The base class's return value decides the restart behaviour.
		return super.onStartCommand(intent, flags, startId);
	}
}
