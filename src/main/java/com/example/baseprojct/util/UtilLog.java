/*
 * Writes a debug line to logcat and, when a file name is set, appends the same line with a
 * timestamp to that file under the cache root.
 */
package com.example.baseprojct.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志：输出到 logcat，同时追加到缓存目录下的日志文件
 */
public class UtilLog {
	/** 默认日志文件名 */
	private static String LOG_FILE;

	public static void initLog(String file) {
		LOG_FILE = file;
	}

	public static void log(String tag, String msg) {
		log(tag, msg, LOG_FILE);
	}

	public static void log(String tag, String msg, String file) {
		Log.d(tag, String.valueOf(msg));
		// Until initLog sets a name, the one-argument log writes to logcat only.
		if (file == null) {
			return;
		}
		try {
			File logFile = new File(UtilFile.CACH_BASE_PATH, file);
			UtilFile.checkIsExit(logFile);
			// Opened in append mode on every call.
			FileWriter writer = new FileWriter(logFile, true);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
			writer.write(time + " " + tag + ": " + msg + "\n");
			writer.close();
		} catch (Exception e) {
		}
	}
}
