/*
 * Helpers for WebView pages and cached audio downloads. The three getWebview variants each look up
 * a WebView in the activity and apply different settings. The first enables JavaScript, zoom and a
 * wide viewport. The second turns JavaScript and zoom off. The third only sets single-column
 * layout. The two load methods feed HTML into a WebView that is already set up, and downAacFile
 * fetches a remote file into a local cache on a background thread and reports it through a
 * callback.
 */
package com.bririvo.quickhelpclient.util;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bririvo.quickhelpclient.Common;
import com.example.baseprojct.interf.MyCallBack;
import com.example.baseprojct.util.UtilFile;

import java.io.File;
import java.net.URL;

public class UtilQuickHelp {
	/**
	 * 将String修正掉为webview能读懂的格式
	 * @param mWebViewContent
	 * @param mContent
	 */
	public static void webViewLoadData(WebView mWebViewContent,String mContent){
		// Order matters: backslashes are stripped first, then entities are unescaped; "&amp;nbsp;"
		// is dropped whole, and every "src" occurrence gains an "img " prefix.
		mContent=mContent.replace("\\", "")
		 .replace("&lt;", "<")
		 .replace("&gt;", ">")
		.replace("&amp;nbsp;","")
		 .replace("src", "img src").replace("&quot;", "\"");

		// Example: the escaped text \&quot;a\&quot; first loses its backslashes, then its entities
		// become plain quotes. With a null base URL, relative links in the content have nothing to
		// resolve against.
		mWebViewContent.loadDataWithBaseURL(null, mContent,"text/html", "UTF-8", null);
	}

	/**
	 * 	 - 加载gif
	 * @param mWebViewContent
	 * @param file
	 */
	public static void webViewLoadImg(WebView mWebViewContent ,File file){
		String gifFilePath = "file://" + file.getPath();

		String data = "<HTML><Div align=\"center\"  margin=\"0px\">" +
			"<IMG src=\"" +
				gifFilePath +
			"\" margin=\"0px\"/></Div>";
		mWebViewContent.loadDataWithBaseURL(gifFilePath, data, "text/html", "utf-8", null); 
	}
	
	/**
	 * 加载网页
	 * @param activity
	 * @param resId
	 */
	public static WebView getWebview(Activity activity,int resId){
		// The cast assumes the id names a WebView in the activity's current layout; a missing view
		// yields null and the next call fails.
		WebView mWebViewContent = ((WebView) activity.findViewById(resId));

		mWebViewContent.setInitialScale(80);
		WebSettings s = mWebViewContent.getSettings();
		// 设置初始化缩放尺寸
		mWebViewContent.setInitialScale(20);


		s.setJavaScriptEnabled(true);

		// 设置字体默认大小
		s.setDefaultFontSize(18);
		// 支持缩放，是下面那个的前提。
		s.setSupportZoom(true);
		// 设置内置的缩放控件。若为false，则该WebView不可缩放  
		s.setBuiltInZoomControls(true); 

		// 设置WebView是否使用宽视口
		s.setUseWideViewPort(true); 
		// 与上个属性结合适应屏幕 
		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
		// 设置WebView是否使用概览模式加载界面。    
		s.setLoadWithOverviewMode(true); 
		return mWebViewContent;
	}
	public static WebView getWebView2(Activity activity,int resId){
		WebView mWebViewContent = ((WebView) activity.findViewById(resId));

		WebSettings s = mWebViewContent.getSettings();

		s.setJavaScriptEnabled(false);
		s.setSupportZoom(false);
		s.setBuiltInZoomControls(false);
		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);    
		s.setLoadWithOverviewMode(true); 
		return mWebViewContent;
	}
	public static WebView getWebView3(Activity activity,int resId){
		WebView mWebViewContent = ((WebView) activity.findViewById(resId));

		WebSettings s = mWebViewContent.getSettings();
		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);    
		return mWebViewContent;
	}
	
	
	/**
	 * 下载aac文件，已缓存则直接回调
	 */
	public static void downAacFile(final String filePath,final MyCallBack<File> accFileSuccess){
		new Thread(){
			@Override
			public void run() {
				try {
					URL url=new URL(Common.URL_FILE+filePath);
					File file2=new File(filePath);
					File file=new File(UtilFile.CACH_ACC_PATH+file2.getName());
					// An existing cache file is reused without any network request. The cache name
					// is only the last path segment of filePath, so two remote paths with the same
					// file name share one entry.
					if(!file.exists()){
						UtilFile.saveFile(url.openStream(),file);
					}
					// The callback runs on this worker thread, not the UI thread. Any exception,
					// including a failed download, yields null instead.
					accFileSuccess.callBack(file);
				} catch (Exception e) {
					accFileSuccess.callBack(null);
				}
			}
		}.start();
	}

}
