/*
 * Robolectric tests of the main screen's map. A location fix is saved to shared preferences and
 * resolved to a place id, the head shows the province and city, and master markers and the place's
 * ads appear. Choosing a place through the chained popup lists moves all of these, and each ad
 * opens its own screen. Most results arrive asynchronously, so the tests poll with waitFor rather
 * than assert at once, and the fix given to LocationClient.setFix is cleared after every test.
 */
package com.bririvo.quickhelpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.bririvo.quickhelpclient.model.InterfaceAddress;
import com.bririvo.quickhelpclient.util.Constant;
import com.bririvo.quickhelpclient.util.UtilAddressManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The map at the location fix, choosing a place, the ads. */
public class MapTest extends RobolectricHost {
	/**
	 * Set by open(); map() and text() read from it, so open() must run first.
	 */
	private MainFragmentActivity main;

	@After
	public void resetFix() {
		LocationClient.setFix(null);
	}

	@Test
	public void mapShowsTheFixTheMastersNearItAndThePlacesAds() throws Exception {
		LocationClient.setFix(new BDLocation(30.642, 104.043, "四川省", "成都市", "武侯区"));
		open();
		waitFor("the place's ads", () -> "4".equals(text(R.id.map_master_txt_adv_total)));
		SharedPreferences share = Constant.getShare(main);
		// Preferences keep the coordinates as floats, hence the float expectations and the looser
		// 1e-4 tolerance.
		assertEquals(30.642f, share.getFloat(Constant.SHARE_LAT, 0), 1e-4);
		assertEquals(104.043f, share.getFloat(Constant.SHARE_LON, 0), 1e-4);
		assertEquals("四川省", share.getString(Constant.SHARE_USER_PROVINCE, null));
		assertEquals("成都市", share.getString(Constant.SHARE_USER_CITY, null));
		// Type 3 with id 10101 is the most specific level; compare type 2 and type 1 in
		// unknownDistrictOrCityResolvesToTheLevelAbove.
		assertEquals(3, share.getInt(UtilAddressManager.LOCAL_TYPE, -1));
		assertEquals(10101, share.getInt(UtilAddressManager.LOCAL_ID, -1));
		assertEquals("四川省-成都市", text(R.id.head_txt_address));
		assertEquals(30.642, map().getLocationData().latitude, 1e-6);
		// the masters near the fix, nearest first, each with its kind's icon
		waitFor("the masters", () -> map().getOverlays().size() == 5);
		MarkerOptions nearest = (MarkerOptions) map().getOverlays().get(0);
		assertEquals(30.645, nearest.getPosition().latitude, 1e-6);
		assertEquals(R.drawable.icon_master_approve, nearest.getIcon().resourceId);
		// The ad counter is 1-based, so the first page shows "1" against the total of 4.
		assertEquals("1", text(R.id.map_master_txt_adv_now));
		assertEquals("家电清洗八折", text(R.id.map_master_txt_adv_titile));
	}

	/** A fix without a province is shown, and the next fix with one is saved. */
	@Test
	public void fixWithoutAProvinceKeepsListening() throws Exception {
		LocationClient.setFix(new BDLocation(30.6, 104.0, null, null, null));
		open();
		// Runs the posted work so the first fix, which has no province, reaches the map.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30.6, map().getLocationData().latitude, 1e-6);
		LocationClient.setFix(new BDLocation(30.642, 104.043, "四川省", "成都市", "武侯区"));
		// Five seconds of main-looper time give the still-listening client room to deliver the
		// second fix, which has a province and is saved.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(30.642f, Constant.getShare(main).getFloat(Constant.SHARE_LAT, 0), 1e-4);
		waitFor("the place", () -> "四川省-成都市".equals(text(R.id.head_txt_address)));
	}

	/** A district or a city the server doesn't know resolves to the level above it. */
	@Test
	public void unknownDistrictOrCityResolvesToTheLevelAbove() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final SharedPreferences share = Constant.getShare(app);
		UtilAddressManager.getLocalType(app, "四川省", "成都市", "高新区");
		// The district is one the server does not know, so the city's id 101 with type 2 is saved
		// and the district id is reset to 0.
		waitFor("the city", () -> share.getInt(UtilAddressManager.LOCAL_ID, -1) == 101);
		assertEquals(2, share.getInt(UtilAddressManager.LOCAL_TYPE, -1));
		assertEquals(0, share.getInt(Constant.SHARE_DISTRICT_ID, -1));
		UtilAddressManager.getLocalType(app, "四川省", "眉山市", "东坡区");
		// Here the city is unknown too, so only the province resolves: type 1, id 1, with the city
		// id reset to 0.
		waitFor("the province", () -> share.getInt(UtilAddressManager.LOCAL_ID, -1) == 1);
		assertEquals(1, share.getInt(UtilAddressManager.LOCAL_TYPE, -1));
		assertEquals(0, share.getInt(Constant.SHARE_CITY_ID, -1));
	}

	/** Turning the screen keeps the main screen (it handles the change itself). */
	@Test
	public void turningTheScreenKeepsTheMainScreen() throws Exception {
		ActivityController<MainFragmentActivity> screen = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		main = screen.get();
		// A copy of the current configuration with the orientation flipped, whichever it was.
		Configuration turned = new Configuration(main.getResources().getConfiguration());
		turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT
				: Configuration.ORIENTATION_LANDSCAPE;
		// the framework then checks that the activity's handling reached Activity's own
		ReflectionHelpers.setField(Activity.class, main, "mCalled", false);
		// The same instance afterwards shows that the change was handled without recreating the
		// activity.
		screen.configurationChange(turned);
		assertSame(main, screen.get());
		// mCalled back to true means the override called through to
		// Activity.onConfigurationChanged.
		assertTrue(ReflectionHelpers.<Boolean>getField(main, "mCalled"));
	}

	@Test
	public void closedPlaceSaysNotOpen() throws Exception {
		LocationClient.setFix(new BDLocation(31.455, 104.757, "四川省", "绵阳市", "涪城区"));
		open();
		// The notice is a string resource; the place is still resolved and saved, as the next
		// check shows.
		waitFor("the not-open notice", () -> main.getString(R.string.str_no_open).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10201, Constant.getShare(main).getInt(UtilAddressManager.LOCAL_ID, -1));
	}

	@Test
	public void choosingAPlaceMovesTheHeadTheSavedPlaceTheMapAndTheAds() throws Exception {
		// Gives the coordinates that the city and the district geocode to, each named by its
		// parent and itself.
		GeoCoder.putPlace("四川省", "成都市", new LatLng(30.657, 104.066));
		GeoCoder.putPlace("成都市", "武侯区", new LatLng(30.642, 104.043));
		open();
		// Tapping the address opens the province list; each choose() waits for the next list to
		// show the expected place before tapping it.
		main.findViewById(R.id.head_txt_address).performClick();
		choose("四川省", 0);
		choose("成都市", 0);
		assertEquals("四川省-成都市", text(R.id.head_txt_address));
		// the city's mark and masters land before the district's replace them
		waitFor("the city's masters", () -> map().getOverlays().size() == 6);
		choose("武侯区", 0);
		assertEquals("四川省-成都市-武侯区", text(R.id.head_txt_address));
		SharedPreferences share = Constant.getShare(main);
		assertEquals("四川省", share.getString(Constant.SHARE_PROVINCE, null));
		assertEquals("成都市", share.getString(Constant.SHARE_CITY, null));
		assertEquals("武侯区", share.getString(Constant.SHARE_DISTRICT, null));
		// The saved district id is the same 10101 that the fix resolved to in the first test.
		assertEquals(10101, share.getInt(Constant.SHARE_DISTRICT_ID, -1));
		waitFor("the place's ads", () -> "4".equals(text(R.id.map_master_txt_adv_total)));
		assertEquals(10101, share.getInt(UtilAddressManager.LOCAL_ID, -1));
		// the chosen place's mark, then the masters near it
		waitFor("the masters", () -> map().getOverlays().size() == 6);
		MarkerOptions place = (MarkerOptions) map().getOverlays().get(0);
		// The chosen place is marked with icon_add at the district's geocoded latitude, ahead of
		// the masters.
		assertEquals(R.drawable.icon_add, place.getIcon().resourceId);
		assertEquals(30.642, place.getPosition().latitude, 1e-6);
	}

	@Test
	public void eachAdTypeOpensItsScreen() throws Exception {
		LocationClient.setFix(new BDLocation(30.642, 104.043, "四川省", "成都市", "武侯区"));
		open();
		waitFor("the place's ads", () -> "4".equals(text(R.id.map_master_txt_adv_total)));
		// each ad's screen and what it shows
		Map<String, Object[]> ads = new HashMap<String, Object[]>();
		ads.put("家电清洗八折", new Object[] { PrivilegeDetailActivity.class, "家电清洗八折" });
		ads.put("快帮上门维修", new Object[] { AdertisementDetailActivity.class, "<p>水电、家电、管道，一个电话师傅上门。</p>" });
		ads.put("家电清洗专场", new Object[] { WebActivity.class, main.getString(R.string.img_url) + "files/ad.html" });
		ads.put("快帮首页推荐", new Object[] { AdertisementDetailActivity.class, "<p>快帮，帮你快。</p>" });
		ViewPager pager = (ViewPager) main.findViewById(R.id.map_master_adv);
		// Each pass jumps to one page without animation, checks the 1-based counter, and takes the
		// expectation by the title shown, removing it so that a title can match only once.
		for (int i = 0; i < 4; i++) {
			pager.setCurrentItem(i, false);
			assertEquals(String.valueOf(i + 1), text(R.id.map_master_txt_adv_now));
			final Object[] ad = ads.remove(text(R.id.map_master_txt_adv_titile));
			// Ad pages carry their index as a tag, which is how the current page's view is found
			// for the click.
			pager.findViewWithTag(i).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) ad[0]).getName(), started.getComponent().getClassName());
			// The target screen is built from the started intent so it receives the ad's extras.
			final Activity screen = Robolectric.buildActivity(((Class<?>) ad[0]).asSubclass(Activity.class), started)
					.setup().get();
			waitFor("the ad's screen", () -> ad[1].equals(shown(screen)));
		}
	}

	/**
	 * Reads what an ad screen shows: a privilege detail's title, a web screen's last loaded URL,
	 * or otherwise the HTML an advertisement detail loaded as data.
	 */
	private static String shown(Activity screen) {
		if (screen instanceof PrivilegeDetailActivity)
			return ((TextView) screen.findViewById(R.id.privilege_detail_txt_title)).getText().toString();
		if (screen instanceof WebActivity)
			return shadowOf((WebView) screen.findViewById(R.id.web)).getLastLoadedUrl();
		return shadowOf((WebView) screen.findViewById(R.id.adertisment_detail_web)).getLastLoadDataWithBaseURL().data;
	}

	private void open() {
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
	}

	private BaiduMap map() {
		return ((MapView) main.findViewById(R.id.subscribe_map)).getMap();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Taps the row at position in the place list that opens next, once it names the place. */
	private void choose(final String place, final int position) throws Exception {
		waitFor(place + " in a list", () -> {
			// The latest popup on the application is the list opened last; the wait keeps polling
			// until it is showing and holds the place at that row.
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			if (popup == null || !popup.isShowing())
				return false;
			Adapter rows = list(popup).getAdapter();
			return rows.getCount() > position
					&& place.equals(((InterfaceAddress) rows.getItem(position)).getAddress());
		});
		// performItemClick reaches the listener set through setOnItemClickListener, as a tap on
		// the row would.
		list(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).performItemClick(null, position, position);
	}

	/**
	 * Finds the list by the id that PopWindowList's layout gives it.
	 */
	private static ListView list(PopupWindow popup) {
		return (ListView) popup.getContentView().findViewById(R.id.popwindow_list_content_view);
	}
}
