/*
 * Checks the app's handling of push notifications, with no real push service. The first test
 * starts the push service and expects it to set Common.BLN_UID and a non-empty Common.PUSH_ID.
 * Both tests then fake a tapped notice by broadcasting the click action with a JSON payload
 * holding a type (tp) and an id (msg). tap waits until the application records a started screen
 * and takes that intent from the queue. publish creates orders on the backend replacement for the
 * logged-in phone, and their subscribeID values become the ids sent in later taps.
 */
package com.bririvo.quickhelpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.bririvo.quickhelpclient.model.Subscribe;
import com.example.baseprojct.util.HttpKit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push notifications through PushMessageReceiver. */
public class PushTest extends RobolectricHost {
	/**
	 * The login stores this phone and publish sends it as publishUserId, so every order made here
	 * belongs to the logged-in user.
	 */
	private static final String PHONE = "13900000002"; // a new user (not a merchant)
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void bindReplyKeepsThePushIdAndATappedAnswerNoticeOpensTheAnswers() throws Exception {
		// Statics outlive a test in the sandbox, so both are reset first; the assertions below
		// then prove that this startWork set them.
		Common.BLN_UID = false;
		Common.PUSH_ID = "";
		PushManager.startWork(app, 0, app.getString(R.string.api_key));
		// Idling the main looper delivers the bind reply to the receiver, which sets the two
		// values.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Common.BLN_UID);
		assertTrue(Common.PUSH_ID.length() > 0);
		Common.PUSH_ID = ""; // the login would register it at the outside push host, which is not rebuilt

		login(PHONE);
		int order = publish(2);
		// The backend replacement records an answer to the order, so the answers screen has data
		// to list.
		server.masterAnswer(order, "13800000001", 80);
		Intent started = tap(1, order);
		assertEquals(MasterRespondActivity.class.getName(), started.getComponent().getClassName());
		Activity answers = Robolectric.buildActivity(MasterRespondActivity.class, started).setup().get();
		final ListView list = (ListView) answers.findViewById(R.id.master_respond_ltv_master);
		// A worker thread fills the list, so the looper is driven until the adapter holds three
		// rows.
		waitFor("the answers", () -> list.getAdapter().getCount() == 3);
	}

	@Test
	public void tappedNoticesOpenTheScreenTheyName() throws Exception {
		login(PHONE);
		Intent trends = tap(7, 2);
		WebView web = (WebView) Robolectric.buildActivity(TrendsDetailActivity.class, trends).setup().get()
				.findViewById(R.id.trends_detail_web_content);
		// The page arrives through loadDataWithBaseURL after a download, so the shadow's record of
		// that call stays null until then.
		waitFor("the trend", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("夏季空调清洗"));

		Intent ad = tap(8, 102);
		WebView adWeb = (WebView) Robolectric.buildActivity(AdertisementDetailActivity.class, ad).setup().get()
				.findViewById(R.id.adertisment_detail_web);
		waitFor("the ad", () -> shadowOf(adWeb).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(adWeb).getLastLoadDataWithBaseURL().data.contains("一个电话师傅上门"));

		int order = publish(2), merchantOrder = publish(3);
		assertEquals(SubscribeDetailActivity.class.getName(), tap(4, order).getComponent().getClassName());
		// removeValue returns the stored Subscribe and clears it, so the merchant tap below is
		// checked only against its own value.
		assertEquals(order, ((Subscribe) Common.removeValue("subsribeDtail")).subscribeID);
		assertEquals(SubscribeDetailMerchantActivity.class.getName(),
				tap(20, merchantOrder).getComponent().getClassName());
		assertEquals(merchantOrder, ((Subscribe) Common.removeValue("subsribeDtail")).subscribeID);

		// a type it doesn't route opens nothing
		send(5, order);
		// Absence can't be awaited with waitFor, so a fixed pause lets the receiver run before the
		// queue is checked for a started screen.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The push service's broadcast for a tapped notification; gives the screen it opened. */
	private Intent tap(int tp, int msg) throws Exception {
		send(tp, msg);
		// peek leaves the intent queued, so the getNextStartedActivity call below still returns
		// it.
		waitFor("the screen of type " + tp, () -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	private void send(int tp, int msg) {
		Intent click = new Intent("com.baidu.android.pushservice.action.notification.CLICK");
		click.setPackage(app.getPackageName());
		// The payload is the custom-content JSON the receiver reads; tap(1, 5) sends
		// {"msg":5,"tp":1}.
		click.putExtra("extra_extra_custom_content", "{\"msg\":" + msg + ",\"tp\":" + tp + "}");
		app.sendBroadcast(click);
	}

	/** An order of the user, as the publish form sends it (subscribeType 3: a merchant order). */
	private int publish(int type) throws Exception {
		HttpKit http = HttpKit.post(app.getString(R.string.http_publish_subscribe), true);
		http.putParmater("SubsribeKindID", 1);
		http.putParmater("publishUserId", PHONE);
		http.putParmater("subscribeType", type);
		// The reply's show_data.subscribeID is the new order's id.
		return new JSONObject(http.requestService()).getJSONObject("show_data").getInt("subscribeID");
	}
}
