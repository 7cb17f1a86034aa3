/*
 * Tests the start flow. A first launch goes loading, guide, main; a later launch skips the guide
 * and logs in the stored phone. The three notice dialogs appear in order, and after "don't show
 * again" only the announcement returns. Two tests check that a guide or main screen left early
 * starts nothing and shows no notices later. next waits until a screen has started another and is
 * finishing, then checks the target class. tap clicks ids in order on the newest dialog. Each test
 * relies on RobolectricHost starting a fresh backend with nobody logged in.
 */
package com.bririvo.quickhelpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bririvo.quickhelpclient.model.ClienUser;
import com.bririvo.quickhelpclient.model.Leader;
import com.bririvo.quickhelpclient.util.Constant;
import com.bririvo.quickhelpclient.util.widget.DialogPublicAnnouncement;
import com.bririvo.quickhelpclient.util.widget.DialogStatementDuty;
import com.bririvo.quickhelpclient.util.widget.DialogWarmPrompt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The start, the guide on the first launch only, the notices and the badges. */
public class StartTest extends RobolectricHost {

	@Test
	public void firstLaunchShowsTheGuideThenTheMap() throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent guide = next(loading, LeaderActivity.class);
		// The default of true means the check fails unless the loading screen actually wrote
		// false.
		assertFalse(Constant.getShare(loading).getBoolean("isFist", true));

		LeaderActivity leader = Robolectric.buildActivity(LeaderActivity.class, guide).setup().get();
		ViewPager pager = (ViewPager) leader.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		// the user swipes on past the last page
		pager.setCurrentItem(1, false);
		// A fake drag with no movement, on the last page, acts as the swipe past the end; next
		// then expects the main screen.
		pager.beginFakeDrag();
		pager.endFakeDrag();
		Intent main = next(leader, MainFragmentActivity.class);

		MainFragmentActivity screen = Robolectric.buildActivity(MainFragmentActivity.class, main).setup().get();
		assertTrue(screen.findViewById(R.id.subscribe_map).isShown());
	}

	@Test
	public void laterLaunchGoesStraightToTheMapWithTheStoredUser() throws Exception {
		// Storing false for isFist together with a phone makes the loading screen skip the guide
		// and log that phone in.
		Constant.getShareEditor(RuntimeEnvironment.getApplication()).putBoolean("isFist", false)
				.putString(Common.USER_PHONE, "13900000001").commit();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		next(loading, MainFragmentActivity.class);
		// The backend replacement answers this phone with client id "1".
		assertEquals("1", ((ClienUser) Common.getValue(Common.USER_MODEL)).clientID);
	}

	@Test
	public void noticesComeInOrderAndDontShowAgainHolds() throws Exception {
		Common.clientUserRegisterOrLogin(RuntimeEnvironment.getApplication().getString(R.string.http_client_login),
				"13900000001");
		final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		waitFor("the duty statement", () -> ShadowDialog.getLatestDialog() instanceof DialogStatementDuty);
		// The row is clicked before the sure button; that click is what keeps these two dialogs
		// from showing on the second start.
		tap(R.id.dialog_duty_rly_is_warm, R.id.dialog_duty_btn_sure);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogWarmPrompt);
		tap(R.id.dialog_warm_lly, R.id.dialog_war_prompt_btn_sure);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof DialogPublicAnnouncement);
		assertEquals("端午节期间师傅照常上门服务。",
				((TextView) notice.findViewById(R.id.dialog_public_announcement_txt_content)).getText().toString());
		tap(R.id.dialog_public_announcement_btn_sure);
		// this user has read none of the three trends (counted at the count address)
		waitFor("the trends badge", () -> main.findViewById(R.id.main_img_trends).getVisibility() == View.VISIBLE);

		// next time only the announcement shows
		final int before = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		waitFor("the announcement", () -> ShadowDialog.getLatestDialog() instanceof DialogPublicAnnouncement
				&& ShadowDialog.getLatestDialog().isShowing());
		for (Dialog d : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size()))
			assertFalse(d instanceof DialogStatementDuty || d instanceof DialogWarmPrompt);
	}

	/** Back on the guide leaves it; its page timer opens no main screen later. */
	@Test
	public void backOnTheGuideOpensNothingLater() throws Exception {
		Leader page = new Leader();
		page.courseImg = "files/guide1.png";
		// The guide gets a single page through Common.putValue, so its timer has exactly one page
		// to turn.
		Common.putValue(Arrays.asList(page));
		ActivityController<LeaderActivity> guide = Robolectric.buildActivity(LeaderActivity.class).setup();
		guide.get().onBackPressed();
		// The screen is fully destroyed after back, which is the state in which a late timer tick
		// must start nothing.
		guide.pause().stop().destroy();
		// the timer turns the single page after three seconds
		Thread.sleep(LeaderActivity.RUN_SLEEP_TIME + 500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(guide.get()).getNextStartedActivity());
	}

	/** A main screen left before its start downloads answer shows none of the notices. */
	@Test
	public void noNoticesOnALeftScreen() throws Exception {
		// Only create runs, then the screen is finished and destroyed before its start downloads
		// can answer.
		ActivityController<MainFragmentActivity> screen = Robolectric.buildActivity(MainFragmentActivity.class).create();
		final MainFragmentActivity main = screen.get();
		main.finish();
		screen.destroy();
		// the orders badge is the start thread's last answer, after the announcement's
		waitFor("the start's downloads", () -> main.findViewById(R.id.main_img_order).getVisibility() != View.VISIBLE);
		// Any notice dialog among everything shown in this test fails it, even one the screen
		// dismissed again.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof DialogStatementDuty || d instanceof DialogWarmPrompt || d instanceof DialogPublicAnnouncement);
	}

	private static Intent next(final Activity from, Class<?> expected) throws Exception {
		// the loading screen starts the next one and then finishes from its own thread
		waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null && from.isFinishing());
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		assertTrue(from.isFinishing());
		return next;
	}

	private static void tap(int... ids) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int id : ids) {
			// The dialog is taken once before the loop, so every id is looked up on it even if a
			// click opens another dialog. The null check fails clearly rather than with a
			// NullPointerException.
			assertNotNull(dialog.findViewById(id));
			dialog.findViewById(id).performClick();
		}
	}
}
