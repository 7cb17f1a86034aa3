/*
 * Shows short toasts and a loading dialog, optionally tied to an HttpKit request.
 */
package com.example.baseprojct.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.example.baseproject.R;

/**
 * 提示信息与加载对话框
 */
public class UtilMessage {
	/** 加载对话框能否被用户取消 */
	public static boolean isCancel;

	public static void hintMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 显示一个正在加载的对话框 */
	public static Dialog showLoadingDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(R.layout.dialog_proress);
		// isCancel is read when a dialog is created, so changing it later affects only new
		// dialogs.
		dialog.setCancelable(isCancel);
		dialog.show();
		return dialog;
	}

	/** 请求进行中的加载对话框，取消时断开该请求 */
	public static Dialog showProgressLoading(Context context, final HttpKit httpKit) {
		Dialog dialog = showLoadingDialog(context);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Disconnecting makes the blocked requestService throw, so the request ends as a
				// failure; this runs only when the dialog can be cancelled.
				httpKit.cancel();
			}
		});
		return dialog;
	}
}
