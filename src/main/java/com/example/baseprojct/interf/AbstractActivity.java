/*
 * Base activity whose onCreate(Bundle, int) sets the layout and registers the instance in a static
 * list. It then calls initObject, findViews and setListener in that fixed order, so objects exist
 * before views are looked up and views exist before listeners attach. onDestroy removes the
 * instance from the list, and static helpers find or finish registered activities. It also offers
 * a toast helper and a reusable loading dialog.
 */
package com.example.baseprojct.interf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.baseprojct.util.UtilMessage;

import java.util.LinkedList;
import java.util.List;

/**
 * 界面基类：设置布局后依次 initObject、findViews、setListener，并登记到打开界面的列表
 */
public class AbstractActivity extends Activity implements IUiUtile, View.OnClickListener {
	/** 当前打开的界面 */
	private static List<Activity> LIST_ACTIVITY = new LinkedList<Activity>();

	private Dialog mDialog;

	protected void onCreate(Bundle savedInstanceState, int layout) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		addActivity(this);
		initObject();
		findViews();
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		remove(this);
	}

	@Override
	public void initObject() {
	}

	@Override
	public void findViews() {
	}

	@Override
	public void setListener() {
	}

	@Override
	public void onClick(View v) {
	}

	public static void addActivity(Activity activity) {
		LIST_ACTIVITY.add(activity);
	}

	public static void remove(Activity activity) {
		LIST_ACTIVITY.remove(activity);
	}

	/** 找到最近打开的该类界面，没有为 null */
	public static Activity findActivity(Class<?> cls) {
		// Scans from the end, so the newest instance wins. The class must match exactly;
		// subclasses do not count.
		for (int i = LIST_ACTIVITY.size() - 1; i >= 0; i--) {
			if (LIST_ACTIVITY.get(i).getClass() == cls) {
				return LIST_ACTIVITY.get(i);
			}
		}
		return null;
	}

	/** 关闭所有打开的界面 */
	public static void exit() {
		// Iterates over a copy, so the list can change while activities finish without a
		// concurrent modification error.
		for (Activity activity : new LinkedList<Activity>(LIST_ACTIVITY)) {
			activity.finish();
		}
		LIST_ACTIVITY.clear();
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/** Toast提示 */
	public void makeToast(String tip) {
		UtilMessage.hintMessage(this, tip);
	}

	/** 显示正在加载 */
	public void showLoading() {
		if (mDialog == null) {
			// The first call creates the dialog and later calls show the same one again;
			// stopLoading only dismisses it.
			mDialog = UtilMessage.showLoadingDialog(this);
		} else {
			mDialog.show();
		}
	}

	/** 关掉正在加载 */
	public void stopLoading() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
