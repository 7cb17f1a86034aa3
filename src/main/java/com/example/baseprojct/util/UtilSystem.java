/*
 * Provides a press-twice-to-exit check and a direct phone call.
 */
package com.example.baseprojct.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 系统相关的小工具
 */
public class UtilSystem {
	/** 两次退出间隔 */
	private static final long EXIT_TIME = 2000;
	private static long LAST_EXIT;

	/** 2 秒内第二次调用返回 true */
	public static boolean doubleExit() {
		long now = System.currentTimeMillis();
		if (now - LAST_EXIT < EXIT_TIME) {
			// Resetting to 0 makes a third press open a new two-second window; presses 1.5 seconds
			// apart return false and then true.
			LAST_EXIT = 0;
			return true;
		}
		LAST_EXIT = now;
		return false;
	}

	/** 拨打电话 */
	public static void telPhone(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}
}
