// Stand-in for the Baidu push SDK's logging Log: writes to Android's log.
package com.baidu.android.common.logging;

public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
