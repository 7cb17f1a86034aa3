/*
 * Launches the app the way a user does and prints what the main screen shows, without asserting
 * anything. Starting at LoadingActivity, it waits for each screen to start the next one, then
 * builds that screen from the started intent. It stops once it reaches MainFragmentActivity. The
 * looper then runs for about two seconds, and the program prints the header texts, any open
 * dialog, the latest toast, the map's location and markers, the ad counter and the unread badges.
 */
package com.bririvo.quickhelpclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README, "Start"), not a test: launches LoadingActivity against the backend
 * replacement, follows the screens it starts to the main screen and prints what that shows. The
 * location fix comes from the system property location.fix ("lat,lng,province,city,district").
 */
public class StartApp extends RobolectricHost {
	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The loop ends only on the main screen; a screen that starts nothing makes waitFor fail
		// after its timeout.
		while (!(screen instanceof MainFragmentActivity)) {
			final Activity from = screen;
			waitFor("the screen after " + from.getLocalClassName(),
					() -> shadowOf(from).peekNextStartedActivity() != null);
			Intent next = shadowOf(from).getNextStartedActivity();
			System.out.println(from.getLocalClassName() + " -> " + next.getComponent().getShortClassName());
			// The component name becomes a class that buildActivity accepts, and passing the
			// intent keeps the extras the previous screen set.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
		// The main screen's downloads and the location fix answer within a moment.
		for (int i = 0; i < 100; i++) {
			// The run is a fixed one of 100 rounds at 20 ms, not a condition, because the results
			// are only printed; a late answer just prints as missing.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("head: " + text(screen, R.id.head_txt_title) + " | " + text(screen, R.id.head_txt_address));
		// The list also holds dismissed dialogs, so isShowing keeps only the ones still open.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
				System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
		System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());
		BaiduMap map = ((MapView) screen.findViewById(R.id.subscribe_map)).getMap();
		if (map.getLocationData() != null)
			System.out.println("my location: " + map.getLocationData().latitude + "," + map.getLocationData().longitude);
		// Each marker's icon resource id is printed as its entry name, which shows which drawable
		// marks the point.
		for (OverlayOptions o : map.getOverlays())
			System.out.println("marker: " + ((MarkerOptions) o).getPosition().latitude + ","
					+ ((MarkerOptions) o).getPosition().longitude + " "
					+ screen.getResources().getResourceEntryName(((MarkerOptions) o).getIcon().resourceId));
		System.out.println("ad " + text(screen, R.id.map_master_txt_adv_now) + "/"
				+ text(screen, R.id.map_master_txt_adv_total) + ": " + text(screen, R.id.map_master_txt_adv_titile));
		// isShown is true only when the view and every ancestor are visible.
		System.out.println("unread badges: trends " + screen.findViewById(R.id.main_img_trends).isShown()
				+ ", orders " + screen.findViewById(R.id.main_img_order).isShown());
	}

	private static CharSequence text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText();
	}

	/**
	 * Gathers text depth-first from a view tree, adding a space after each TextView (buttons
	 * included). A view that isn't VISIBLE drops its whole subtree.
	 */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText() + " ";
		String all = "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all += texts(((ViewGroup) view).getChildAt(i));
		return all;
	}
}
