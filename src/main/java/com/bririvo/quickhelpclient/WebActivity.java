/*
 * Shows a web page whose URL comes from Common's shared value. The launching code must store a
 * String there before starting this screen, or the cast fails.
 */
package com.bririvo.quickhelpclient;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bririvo.quickhelpclient.util.UtilQuickHelp;

/**
 * 网页：打开广告(类型3)的网址，网址由 Common.putValue 传入
 */
public class WebActivity extends QuickHelpBaseActivity
{
	private WebView mWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_web);
	}

	@Override
	public void findViews()
	{
		super.findViews();
		mWeb = UtilQuickHelp.getWebview(this, R.id.web);
		// 页面内的跳转留在本界面
		mWeb.setWebViewClient(new WebViewClient());
		mWeb.loadUrl((String) Common.getValue());
	}
}
