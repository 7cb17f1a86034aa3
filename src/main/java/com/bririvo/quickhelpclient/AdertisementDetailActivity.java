/*
 * Shows an advertisement's HTML content in a web view and its picture in an image view. The value
 * left in Common decides the path: an Advertisement object is shown at once, while any other value
 * is sent as the "identity" parameter of a GET request whose JSON reply is parsed into an
 * Advertisement and then shown the same way.
 */
package com.bririvo.quickhelpclient;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bririvo.quickhelpclient.model.Advertisement;
import com.bririvo.quickhelpclient.util.UtilQuickHelp;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilThread;

public class AdertisementDetailActivity extends QuickHelpBaseActivity {
	private WebView mWeb;
	private ImageView mImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_adertisment);
	}

	@Override
	public void findViews() {
		super.findViews();
		mWeb = (WebView) findViewById(R.id.adertisment_detail_web);
		mImg = (ImageView) findViewById(R.id.adertisment_detail_img);
		Object value = Common.getValue();
		// This is an exact class check, so a subclass of Advertisement would take the download
		// path, and a null value would throw here.
		if (value.getClass() == Advertisement.class){
			setData((Advertisement) value);
		}else{
			downAdverTest(value);
		}
	}
	
	private void setData(Advertisement advertisement){
		UtilQuickHelp.webViewLoadData(mWeb, advertisement.content);
		Common.loadImg(advertisement.pic_url, mImg, false,false);
		Log.d("map", String.valueOf(advertisement.pic_url));
	}

	private void downAdverTest(Object object){
		// The passed value goes out as the identity and is never shown itself.
		HttpKit httpKit = HttpKit.get(getString(R.string.http_advertisement_detail));
		httpKit.putParmater("identity", object);
		UtilThread.openThread(this, httpKit, new UtilThread.HttpResult() {
			@Override
			public void success(String sucessResult) {
				// A reply that fails to parse leaves the screen empty, with a message.
				try {
					setData(UtilJson.getModel(sucessResult, Advertisement.class));
				} catch (Exception e) {
					makeToast("服务器数据异常");
				}
			}
			@Override
			public void fail(String failsResult) {
				makeToast(failsResult);
			}
		});
	}
	
}
