/*
 * Shows a news item as HTML in a WebView. findViews first uses a Trends object stored under
 * "trendsDetail" in Common; when there is none it fetches the item from the server with
 * Common.getValue() as its identity, and both paths end in setData.
 */
package com.bririvo.quickhelpclient;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.bririvo.quickhelpclient.model.Trends;
import com.bririvo.quickhelpclient.util.UtilQuickHelp;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilDate;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilThread;

/**
 * 
 * ClassName:TrendsDetailActivity <br/>
 * Function: 动态详情Activity
 * 
 * 
 */
public class TrendsDetailActivity extends QuickHelpBaseActivity {

	private WebView mWebViewContent;
	private TextView mTxtTitle;
	private TextView mTxtTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_trends_detail);
	}

	@Override
	public void findViews() {
		super.findViews();
		mWebViewContent = UtilQuickHelp.getWebView2(this,
				R.id.trends_detail_web_content);
		// A null result here sends control to the network path.
		Trends t = (Trends) Common.removeValue("trendsDetail");
		if (t != null) { // 不等于空,则直接显示
			setData(t);
		} else {
			downTrends(Common.getValue());
		}
	}

	private void setData(Trends trends) {
		// The raw lastedtTime is converted before being floated to the right of the page.
		String texttime = UtilDate.strDateToDate(trends.lastedtTime);
		// Title and content are inserted into the markup as they are, the title centered at font
		// size 5 and the content in a paragraph.
		UtilQuickHelp.webViewLoadData(mWebViewContent, "<center><font size=\"5\">"+ trends.TrendsTitle+ "</font></center>\n<p></p>\n<span style=\"float:right;\">"+ texttime + "</span></br><p>" + trends.TrendsContent + "</p>");
	}

	/**
	 * 
	 * @Title: downTrends  
	 * @Description: 从网络获取动态详情
	 * @param valuetrends 动态标识
	 */
	private void downTrends(Object valuetrends) {
		// The identity goes out as a GET parameter; UtilThread.openThread reports through the
		// success or fail callback below.
		HttpKit httpKit = HttpKit.get(getString(R.string.http_trends_detail));
		httpKit.putParmater("identity", valuetrends);
		UtilThread.openThread(this, httpKit, new UtilThread.HttpResult() {
			@Override
			public void success(String successResult) {
				// A body that does not parse into Trends shows a server-data toast, and setData is
				// not called.
				try {
					Trends model = UtilJson.getModel(successResult, Trends.class);
					setData(model);
				} catch (Exception e) {
					makeToast("服务器数据异常");
				}
			}
			@Override
			public void fail(String msg) {
				// The failure text is shown as it is.
				makeToast(msg);
			}
		});
	}
}
