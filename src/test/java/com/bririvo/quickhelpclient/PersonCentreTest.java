/*
 * Drives the person-centre menu screens under Robolectric against the backend reached through
 * RobolectricHost. Each test builds the main screen, opens the head bar's popup through menu,
 * builds the activity from the Intent it started, then polls the asynchronous loads with waitFor
 * before asserting. The message test seeds an order through publish and reads the read marks back
 * through messages. The privilege test redeems by feeding the scanner a generated QR frame through
 * scan and frame. These HttpKit helpers reach the backend directly, not through any screen.
 */
package com.bririvo.quickhelpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvo.quickhelpclient.personcentered.PersonCentered_Servicephone_Activity;
import com.bririvo.quickhelpclient.util.widget.DialogOrderResult;
import com.example.baseprojct.util.HttpKit;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The person-centre menu's messages, privileges, service phone. */
public class PersonCentreTest extends RobolectricHost {
	/**
	 * The user the message and privilege tests log in as; the service phone test logs in as
	 * nobody.
	 */
	private static final String PHONE = "13900000001";

	@Test
	public void messagesListAndMarkedReadAsPagesLoad() throws Exception {
		login(PHONE);
		// The message list is expected to hold three entries once this user has published an order
		// and another phone has answered it through the server.
		int order = publish(PHONE);
		server.masterAnswer(order, "13800000001", 80);
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// menu gives back the exact Intent the main screen started, so the activity gets that
		// Intent and its extras.
		final PersionMessage messages = Robolectric.buildActivity(PersionMessage.class, menu(main, R.id.btn_email)).setup().get();
		final ListView list = (ListView) messages.findViewById(R.id.privilege_ltv_privilege);
		// The adapter fills asynchronously, so its count is polled rather than checked once.
		waitFor("the message list", () -> list.getAdapter().getCount() == 3);
		// Opening the list should set readstatus to 1 on the server; messages reads the list back
		// and element 0 is checked.
		waitFor("the read mark", () -> messages(PHONE).getJSONObject(0).getInt("readstatus") == 1);
		// opening the messages leaves the main screen as it was
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog instanceof DialogOrderResult);
	}

	@Test
	public void privilegesDetailAndScanningRedeemsOne() throws Exception {
		login(PHONE);
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		final PrivilegeActivity privileges = Robolectric.buildActivity(PrivilegeActivity.class, menu(main, R.id.btn_favourable)).setup().get();
		final ListView list = (ListView) privileges.findViewById(R.id.privilege_ltv_privilege);
		waitFor("the privilege list", () -> list.getAdapter().getCount() == 5);
		// Position 1 is the item expected to carry the title asserted below.
		list.performItemClick(null, 1, 0); // the newest: 开锁换锁减二十元, one left
		ActivityController<PrivilegeDetailActivity> shown = Robolectric.buildActivity(PrivilegeDetailActivity.class,
				shadowOf(privileges).getNextStartedActivity()).setup();
		assertEquals("开锁换锁减二十元", text(shown.get(), R.id.privilege_detail_txt_title));
		// recreated (the screen turned), it loads the same privilege again
		final PrivilegeDetailActivity detail = shown.recreate().get();
		waitFor("the privilege again", () -> "开锁换锁减二十元".equals(text(detail, R.id.privilege_detail_txt_title)));
		// The scan button being enabled is taken as the sign that the remaining count has arrived.
		waitFor("the number left", () -> detail.findViewById(R.id.privilege_detail_btn_scanning).isEnabled());

		assertEquals("领取成功", scan(detail, "13800000001"));
		assertEquals("13800000001", text(detail, R.id.privilege_detail_txt_number));
		// The first scan took the only remaining one, so the same code again gets the used-up
		// answer.
		assertEquals("优惠已领完", scan(detail, "13800000001"));
	}

	@Test
	public void servicePhoneFetchedAndDialled() throws Exception {
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		final Activity phone = Robolectric.buildActivity(
				PersonCentered_Servicephone_Activity.class,
				menu(main, R.id.btn_phone)).setup().get();
		// The number comes from the server, so the text is polled until it matches.
		waitFor("the service phone", () -> text(phone, R.id.txt_servicephone).equals("4008001234"));
		phone.findViewById(R.id.btn_call).performClick();
		Intent dial = shadowOf(phone).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
	}

	/** Taps the head bar's person-centre button, then the menu entry; gives the screen it opened. */
	private static Intent menu(Activity screen, int entry) {
		// The popup is found as the application's latest PopupWindow, so the entry must be tapped
		// before any other popup opens.
		screen.findViewById(R.id.head_img_center).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(entry).performClick();
		// Each getNextStartedActivity call consumes that Intent, so a caller gets it only once.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Taps the scan button, shows the scanner a QR code of the text, hands its answer back; gives the toast. */
	private String scan(PrivilegeDetailActivity detail, String code) throws Exception {
		// Clearing earlier toasts lets the wait below see only this scan's answer.
		ShadowToast.reset();
		detail.findViewById(R.id.privilege_detail_btn_scanning).performClick();
		// Kept so the result below is delivered against the same request Intent.
		Intent started = shadowOf(detail).getNextStartedActivity();
		Activity capture = Robolectric.buildActivity(MipcaActivityCapture.class, started).setup().get();
		// The capture screen's camera is read reflectively so its shadow can be made to deliver a
		// preview frame.
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		shadowOf(camera).invokePreviewCallback(frame(code, 640, 480));
		// The decode must finish inside the preview callback, because the capture screen is
		// expected to have finished with RESULT_OK right after it.
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// Hands the scanner's result Intent to the detail screen as if the capture activity had
		// returned.
		shadowOf(detail).receiveResult(started, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		waitFor("the scan answer", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** An NV21 frame whose luminance shows a QR code of the text on white. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// NV21 holds a full-size luminance plane, then interleaved chroma at half that size:
		// 640×480×3/2 = 460800 bytes. The chroma bytes stay 0.
		byte[] nv21 = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				// Centres the code: for 640×480 the offsets are 170 and 90, so pixel (170, 90)
				// reads module (0, 0).
				int qx = x - (width - 300) / 2, qy = y - (height - 300) / 2;
				boolean dark = qx >= 0 && qy >= 0 && qx < 300 && qy < 300 && qr.get(qx, qy);
				// Only the luminance plane is written: 0 for dark modules, 255 (stored as byte −1)
				// for white and for everything outside the code.
				nv21[y * width + x] = (byte) (dark ? 0 : 255);
			}
		return nv21;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** An order of that user, as the publish form sends it. */
	private static int publish(String phone) throws Exception {
		HttpKit http = HttpKit.post(RuntimeEnvironment.getApplication().getString(R.string.http_publish_subscribe), true);
		http.putParmater("SubsribeKindID", 1);
		http.putParmater("publishUserId", phone);
		// The reply's show_data.subscribeID is the order id the caller hands to the server.
		return new JSONObject(http.requestService()).getJSONObject("show_data").getInt("subscribeID");
	}

	private static JSONArray messages(String phone) throws Exception {
		HttpKit http = HttpKit.get(RuntimeEnvironment.getApplication().getString(R.string.http_message_list));
		http.putParmater("userphone", phone);
		// The array keeps the server's order.
		return new JSONObject(http.requestService()).getJSONArray("show_data");
	}
}
