/*
 * Exercises the person info screen and its three address slots. The first test opens
 * PersonDetailActivity from the menu over an open publish form, types a phone, a name and two
 * addresses, then checks what leaving registers and saves on the server. defaultAddressSlotRules
 * fills the logged-in user's address list before the screen is built, then checks which slot's
 * mark shows, the default text and the saved preference. The last two tests cover leaving without
 * changes and the older person screen.
 */
package com.bririvo.quickhelpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bririvo.quickhelpclient.model.ClienUser;
import com.bririvo.quickhelpclient.model.ClientAddress;
import com.bririvo.quickhelpclient.personcentered.PersonCentered_Person_Activity;
import com.bririvo.quickhelpclient.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** Person info from the person-centre menu. */
public class PersonInfoTest extends RobolectricHost {
	/**
	 * Typed into the second slot, then expected as the form's address and as the saved default.
	 */
	private static final String TWO = "成都市锦江区春熙路3号";

	@Test
	public void registerByPhoneSavedOnLeavingAndTheFormFollowsTheDefault() throws Exception {
		final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Opens the publish tab first, so the form's address field exists to follow the default.
		main.naviGation(main.findViewById(R.id.main_txt_subsribe));
		waitFor("the publish form", () -> main.findViewById(R.id.address_adt_detail) != null);
		main.findViewById(R.id.head_img_center).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_person).performClick();
		final PersonDetailActivity person = Robolectric.buildActivity(PersonDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		type(person, R.id.person_detail_edt_phone, "13900000009");
		type(person, R.id.person_detail_edt_name, "小王");
		type(person, R.id.person_detail_edt_address_one, "成都市武侯区一环路2号");
		type(person, R.id.person_detail_edt_address_two, TWO);
		// Tapping the filled second slot makes it the default; the form's address on the main
		// screen is then expected to change to it, asynchronously.
		person.findViewById(R.id.person_detail_edt_address_two).performClick();
		waitFor("the form's address", () -> TWO.equals(text(main, R.id.address_adt_detail)));

		// Back starts the save; the screen finishes only afterwards, so finishing is polled.
		person.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor("the registration", person::isFinishing);
		assertEquals("13900000009", Constant.getShare(person).getString(Common.USER_PHONE, null));
		// login is repeated until the saved name appears, since the save can land after the screen
		// finished.
		waitFor("the saved info", () -> "小王".equals(login("13900000009").clientName));
		ClienUser user = login("13900000009");
		assertEquals(2, user.addressList.size());
		// isDefault is an int flag: 0 for the first address, 1 for the default second.
		assertEquals(0, user.addressList.get(0).isDefault);
		assertEquals(TWO, user.addressList.get(1).address);
		assertEquals(1, user.addressList.get(1).isDefault);
	}

	@Test
	public void defaultAddressSlotRules() throws Exception {
		ClienUser user = login("13900000001");
		// The user object returned by login has its list replaced before the screen is built, and
		// the screen is expected to read it.
		user.addressList = new ArrayList<ClientAddress>();
		// A filled slot, a blank one and TWO: once the blank is dropped, TWO packs into the second
		// slot (index 1), which carries the mark.
		for (String a : new String[] { "一号", "", TWO })
			user.addressList.add(new ClientAddress(a));
		user.addressList.get(2).isDefault = 1;
		PersonDetailActivity person = Robolectric.buildActivity(PersonDetailActivity.class).setup().get();
		// blank addresses are dropped and the slots packed; the default is marked
		assertEquals(TWO, text(person, R.id.person_detail_edt_address_two));
		assertEquals(TWO, text(person, R.id.person_detail_edt_default_address));
		assertMarked(person, 1);
		// an empty slot can't be the default; another filled one takes it over
		person.findViewById(R.id.person_detail_edt_address_three).performClick();
		assertMarked(person, 1);
		person.findViewById(R.id.person_detail_edt_address_one).performClick();
		assertMarked(person, 0);
		assertEquals("一号", text(person, R.id.person_detail_edt_default_address));
		// Choosing a default also stores its text in the shared preferences under
		// SHARE_DEFAULT_ADDRESS.
		assertEquals("一号", Constant.getShare(person).getString(Constant.SHARE_DEFAULT_ADDRESS, null));
		// a long press makes one slot editable; editing the default slot moves the default text
		View two = person.findViewById(R.id.person_detail_edt_address_two);
		View one = person.findViewById(R.id.person_detail_edt_address_one);
		two.performLongClick();
		assertTrue(two.isFocusable());
		// Slot two is not the default, so editing it leaves the default text alone.
		type(person, R.id.person_detail_edt_address_two, "二号");
		assertEquals("一号", text(person, R.id.person_detail_edt_default_address));
		one.performLongClick();
		// A long press on another slot takes editability away from the previous one.
		assertFalse(two.isFocusable());
		type(person, R.id.person_detail_edt_address_one, "一号楼");
		assertEquals("一号楼", text(person, R.id.person_detail_edt_default_address));
	}

	@Test
	public void leavingWithoutChangesSendsNothing() throws Exception {
		login("13900000001");
		ActivityController<PersonDetailActivity> screen = Robolectric.buildActivity(PersonDetailActivity.class).setup();
		PersonDetailActivity person = screen.get();
		// With no changes, back finishes at once instead of waiting for a save.
		person.findViewById(R.id.head_img_back).performClick();
		// nothing to save: it closes at once instead of after the save's answer
		assertTrue(person.isFinishing());
		// and its receiver goes with it
		screen.destroy();
		Intent address = new Intent(PersonDetailActivity.action);
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(address).size());
	}

	/** The older person screen registers the typed phone, then saves the typed name for that user. */
	@Test
	public void olderPersonScreenSavesAfterRegistering() throws Exception {
		Activity person = Robolectric.buildActivity(PersonCentered_Person_Activity.class).setup().get();
		type(person, R.id.edt_userphones, "13900000008");
		type(person, R.id.edt_username, "小李");
		person.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Unlike PersonDetailActivity, this screen is already finishing right after back; the name
		// save is then polled.
		assertTrue(person.isFinishing());
		waitFor("the saved name", () -> "小李".equals(login("13900000008").clientName));
	}

	/**
	 * Exactly the given slot's mark must be VISIBLE; INVISIBLE and GONE both count as unmarked.
	 */
	private static void assertMarked(Activity person, int slot) {
		int[] marks = { R.id.person_detail_img_address_one, R.id.person_detail_img_address_two,
				R.id.person_detail_img_address_three };
		for (int i = 0; i < marks.length; i++)
			assertEquals("slot " + i, i == slot, person.findViewById(marks[i]).getVisibility() == View.VISIBLE);
	}

	/**
	 * Sets text directly, without key events; listeners that react to text changes still see it.
	 */
	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
