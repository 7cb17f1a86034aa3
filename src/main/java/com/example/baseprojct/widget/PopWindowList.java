/*
 * Wraps a PopupWindow around one ListView whose rows come from the given adapter, a third of the
 * screen wide and as tall as its content. Callers attach row taps through setOnItemClickListener
 * and show it with the usual PopupWindow calls; being focusable, it takes key and touch input
 * while open.
 */
package com.example.baseprojct.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.baseproject.R;

/**
 * 显示一个列表的弹出窗口（宽为屏幕的三分之一）
 */
public class PopWindowList extends PopupWindow {
	private ListView mListView;

	public PopWindowList(Context context, BaseAdapter adapter) {
		super(View.inflate(context, R.layout.view_popwindow, null),
				context.getResources().getDisplayMetrics().widthPixels / 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mListView = (ListView) getContentView().findViewById(R.id.popwindow_list_content_view);
		mListView.setAdapter(adapter);
		// 有背景时点外面可关闭
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setOutsideTouchable(true);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}
}
