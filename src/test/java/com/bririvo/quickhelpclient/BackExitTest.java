/*
 * Robolectric tests of the main screen's back key and of its order broadcast. The first test opens
 * two tabs, then presses back three times: the first press only returns to the map, the second
 * only shows the confirm-exit toast, and the third finishes the screen and removes it from
 * AbstractActivity's records. The second test sends the broadcast while the screen is stopped and
 * checks that the order tab is selected once it resumes.
 */
package com.bririvo.quickhelpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.example.baseprojct.interf.AbstractActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Back from a tab returns to the map; on the map two backs close the app. */
public class BackExitTest extends RobolectricHost {

	@Test
	public void backFromATabToTheMapThenTwiceToClose() throws Exception {
		final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		View order = main.findViewById(R.id.main_txt_order), trends = main.findViewById(R.id.main_txt_trends);
		// Read from the private field so the test can check whether the map fragment is hidden.
		Fragment map = ReflectionHelpers.getField(main, "mMapFragment");
		main.naviGation(order);
		waitFor("the order tab", () -> main.findViewById(R.id.order_form_ltv_order) != null);
		main.naviGation(trends);
		waitFor("the trends tab", () -> main.findViewById(R.id.trends_ltv_trends) != null);
		assertFalse(order.isSelected());
		assertTrue(trends.isSelected());
		assertTrue(map.isHidden());

		// Cleared so that the null check below proves the first back showed no toast.
		ShadowToast.reset();
		back(main);
		assertFalse(trends.isSelected());
		assertFalse(map.isHidden());
		assertEquals(View.VISIBLE, main.findViewById(R.id.head_txt_address).getVisibility());
		assertFalse(main.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());

		back(main);
		assertEquals("请再点击一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
		assertNull(AbstractActivity.findActivity(MainFragmentActivity.class));
	}

	/** The order broadcast (a published order) reaching the main screen in the background opens the order tab. */
	@Test
	public void orderBroadcastInTheBackground() throws Exception {
		ActivityController<MainFragmentActivity> screen = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		// Pause, saving state and stop put the screen in the background before the broadcast goes
		// out.
		screen.pause().saveInstanceState(new Bundle()).stop();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MainFragmentActivity.BROADT_CAST_MAIN).putExtra("type", 1));
		shadowOf(Looper.getMainLooper()).idle();
		screen.restart().start().resume();
		assertTrue(screen.get().findViewById(R.id.main_txt_order).isSelected());
	}

	private static void back(MainFragmentActivity main) {
		// Only the key-down event is sent; idling the main looper runs whatever the key handling
		// posted before the next check.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
