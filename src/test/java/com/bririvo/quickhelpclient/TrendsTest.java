/*
 * Logs PHONE in, publishes an order for it and has a master answer that order, then checks that
 * the main screen shows both the trends and the order badges. It then opens the trends tab, waits
 * for five items and clicks one. The click must start TrendsDetailActivity, whose WebView must
 * show the expected text. Finally the test waits until the unread trends count for PHONE is 2.
 */
package com.bririvo.quickhelpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.bririvo.quickhelpclient.util.Constant;
import com.example.baseprojct.util.HttpKit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The trends tab, with the unread badges of the main screen. */
public class TrendsTest extends RobolectricHost {
	private static final String PHONE = "13900000002";

	@Test
	public void trendsTabListsOpensTheDetailAndMarksRead() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the phone is stored before the main activity is built
		// below.
		Constant.getShareEditor(app).putString(Common.USER_PHONE, PHONE).commit();
		Common.clientUserRegisterOrLogin(app.getString(R.string.http_client_login), PHONE);
		// The answer's show_data.subscribeID names the new order, which masterAnswer then answers
		// for master 13800000001 at price 80.
		HttpKit publish = HttpKit.post(app.getString(R.string.http_publish_subscribe), true);
		publish.putParmater("SubsribeKindID", 1);
		publish.putParmater("publishUserId", PHONE);
		server.masterAnswer(new JSONObject(publish.requestService()).getJSONObject("show_data").getInt("subscribeID"),
				"13800000001", 80);

		final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		waitFor("the badges", () -> main.findViewById(R.id.main_img_trends).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.main_img_order).getVisibility() == View.VISIBLE);
		main.naviGation(main.findViewById(R.id.main_txt_trends));
		// The list view exists only once the trends fragment is attached, so it is checked for
		// null before its adapter is counted.
		waitFor("the trends list", () -> main.findViewById(R.id.trends_ltv_trends) != null
				&& ((ListView) main.findViewById(R.id.trends_ltv_trends)).getAdapter().getCount() == 5);
		((ListView) main.findViewById(R.id.trends_ltv_trends)).performItemClick(null, 1, 0); // the newest

		// getNextStartedActivity removes the intent from Robolectric's queue of started
		// activities.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(TrendsDetailActivity.class.getName(), started.getComponent().getClassName());
		// Built from the captured intent, so the detail screen gets the extras the list put in it.
		WebView web = (WebView) Robolectric.buildActivity(TrendsDetailActivity.class, started).setup().get()
				.findViewById(R.id.trends_detail_web_content);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("重庆开通服务"));
		final String count = app.getString(R.string.http_trends_read_count);
		// Polled rather than asserted once, because the read mark need not have reached the server
		// when the detail opens.
		waitFor("the read mark", () -> TrendsFragment.downNotRead(PHONE, count) == 2);
	}
}
