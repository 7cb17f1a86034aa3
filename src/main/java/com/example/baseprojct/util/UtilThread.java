/*
 * Runs an HttpKit request on a new thread and hands its reply or error message to HttpResult on
 * the main thread, optionally with a loading dialog shown meanwhile.
 */
package com.example.baseprojct.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 在子线程里请求，结果回到主线程
 */
public class UtilThread {
	public static void openThread(HttpKit httpKit, HttpResult result) {
		request(httpKit, result, null);
	}

	/** 请求期间在界面上显示加载对话框 */
	public static void openThread(final Context context, HttpKit httpKit, HttpResult result) {
		// A one-slot array lets the posted show step pass its dialog to the result step; the show
		// step is queued before the worker starts, so the main looper runs it before the result is
		// delivered.
		final Dialog[] dialog = new Dialog[1];
		if (context instanceof Activity) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (!((Activity) context).isFinishing()) {
						dialog[0] = UtilMessage.showLoadingDialog(context);
					}
				}
			});
		}
		request(httpKit, result, dialog);
	}

	private static void request(final HttpKit httpKit, final HttpResult result, final Dialog[] dialog) {
		new Thread() {
			@Override
			public void run() {
				String data;
				boolean ok;
				try {
					data = httpKit.requestService();
					ok = true;
				} catch (Exception e) {
					// On failure, fail receives the exception's message, which may be null.
					data = e.getMessage();
					ok = false;
				}
				final String text = data;
				final boolean success = ok;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog[0] != null && dialog[0].isShowing()) {
							dialog[0].dismiss();
						}
						if (result == null) {
							return;
						}
						if (success) {
							result.success(text);
						} else {
							result.fail(text);
						}
					}
				});
			}
		}.start();
	}

	public interface HttpResult {
		public void success(String successResult);

		public void fail(String failsResult);
	}
}
