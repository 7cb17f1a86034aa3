package com.bririvo.quickhelpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import backend.Server;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.bririvo.quickhelpclient.util.Constant;
import com.bririvo.quickhelpclient.util.SubscribleService;
import com.bririvo.quickhelpclient.util.UtilDateCheck;
import com.bririvo.quickhelpclient.util.UtilPublish;
import com.bririvo.quickhelpclient.util.UtilSubscribleNotice;
import com.bririvo.quickhelpclient.util.widget.DialogImgSelect;
import com.bririvo.quickhelpclient.util.widget.DialogOrderPublish;
import com.bririvo.quickhelpclient.util.widget.DialogOrderResult;
import com.bririvo.quickhelpclient.util.widget.DialogStatementDuty;
import com.example.baseprojct.TakePictureActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Publishing an order from the main screen's publish tab. */
public class PublishOrderTest extends RobolectricHost {
	/**
	 * Kept because atHour changes the default zone for the whole JVM.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private MainFragmentActivity main;

	@After
	public void restore() {
		TimeZone.setDefault(zone);
		// The fixed location is cleared so it doesn't carry into the next test.
		LocationClient.setFix(null);
		// the app's waits (15 s offers, the five-minute check) end here instead of outliving the test
		for (Thread t : waiting(UtilPublish.class, UtilSubscribleNotice.class))
			t.interrupt();
	}

	@Test
	public void publishesAnOrder() throws Exception {
		// Noon lies inside the service hours, so the hour check passes.
		atHour(12);
		LocationClient.setFix(new BDLocation(30.642, 104.043, "四川省", "成都市", "武侯区"));
		openForm();
		pick(R.id.publish_txt_type, 0);
		pick(R.id.address_txt_province, 0);
		pick(R.id.address_txt_city, 0);
		pick(R.id.address_txt_district, 0);
		text(R.id.publish_edt_question, "水管漏水");
		// Tomorrow at 10:30, inside 09:00 to 21:00 and within the three days.
		String time = chooseTime(1, 10, 30);
		byte[] photo = picture();
		fromGallery(photo);
		File shot = fromCamera();

		// Nobody is logged in, so publishing first asks for a phone to register.
		click(R.id.publish_btn_publish);
		Dialog register = ShadowDialog.getLatestDialog();
		((TextView) register.findViewById(R.id.register_edt_phone)).setText("13700000009");
		register.findViewById(R.id.register_btn_sure).performClick();
		waitFor("the published dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogOrderPublish);
		assertTrue(ShadowToast.showedToast("发布成功"));
		// The first order the server holds.
		JsonObject order = server.order(1);
		assertEquals("13700000009", order.get("publishUserId").getAsString());
		assertEquals("1", order.get("SubsribeKindID").getAsString());
		assertEquals("水管漏水", order.get("describe").getAsString());
		assertEquals(time, order.get("EndTime").getAsString());
		assertEquals("四川省 成都市 武侯区", order.get("Address").getAsString());
		// the place as the three forms send it: cityid the province, towneid the city, provinceId the district
		assertEquals("3 1 101 10101", order.get("provinceType").getAsString() + " " + order.get("cityid").getAsString()
				+ " " + order.get("towneid").getAsString() + " " + order.get("provinceId").getAsString());
		// The gallery photo was added first, so it is the first image; the camera shot is the
		// second.
		assertTrue(Arrays.equals(photo, server.file(order.get("SubscribeImg1").getAsString())));
		assertTrue(Arrays.equals(Files.readAllBytes(shot.toPath()), server.file(order.get("SubscribeImg2").getAsString())));

		// the published dialog closes by itself and the order tab shows the new order
		waitFor("the order tab", () -> main.findViewById(R.id.order_form_ltv_order) != null
				&& shown(main.findViewById(R.id.order_form_ltv_order)).contains("水管漏水"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_lly_navigation).getVisibility());

		// the five-minute check: the subscribe service, started plainly by the main screen, then with
		// op 77 by the form, starts UtilSubscribleNotice's wait
		for (int op : new int[] { 0, 77 }) {
			// The started services come in order: the main screen's plain start first, then the
			// form's with op 77.
			Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(SubscribleService.class.getName(),
					main.getPackageManager().resolveService(start, 0).serviceInfo.name);
			assertEquals(op, start.getIntExtra("op", 0));
			// flags 0, startId 1; only the op 77 start leaves a waiting notice thread.
			Robolectric.buildService(SubscribleService.class, start).create().startCommand(0, 1);
			assertEquals(op == 77 ? 1 : 0, waiting(UtilSubscribleNotice.class).size());
		}
		List<Object> given = captured(waiting(UtilSubscribleNotice.class).get(0));
		// The captured values include the order id as the text "1.0" and the place's three names.
		assertTrue(given.containsAll(Arrays.asList("1.0", "四川省", "成都市", "武侯区")));

		// the offer to the masters near the fix: UtilPublish waits 15 s before each, so its step runs here
		List<Thread> offers = waiting(UtilPublish.class);
		assertEquals(1, offers.size());
		assertTrue(captured(offers.get(0)).contains(1.0));
		// The offer step is run directly instead of after the thread's 15 s wait.
		UtilPublish.pushorder(main, "Need/Require/send5mv5/alt/json", 1.0);
		waitFor("the offer", () -> server.order(1).has("offered"));
		// the four masters in 成都 are within reach, the one in 重庆 is not
		assertEquals("[\"13800000001\",\"13800000002\",\"13800000003\",\"13800000004\"]",
				server.order(1).getAsJsonArray("offered").toString());
	}

	/** The order tab opened before anybody logged in lists the order published after the form's login. */
	@Test
	public void orderTabAfterALaterLogin() throws Exception {
		atHour(12);
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// The duty statement shows once the main screen's start has run.
		waitFor("the duty statement", () -> ShadowDialog.getLatestDialog() instanceof DialogStatementDuty);
		click(R.id.main_txt_order);
		// The toast is posted to the main looper, so it is run before reading.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("你还没有登录", ShadowToast.getTextOfLatestToast());
		click(R.id.main_txt_subsribe);
		waitFor("the form", () -> main.findViewById(R.id.publish_btn_publish) != null);
		pick(R.id.publish_txt_type, 0);
		pick(R.id.address_txt_province, 0);
		pick(R.id.address_txt_city, 0);
		pick(R.id.address_txt_district, 0);
		text(R.id.publish_edt_question, "门锁坏了");
		chooseTime(1, 10, 30);
		fromGallery(picture());
		click(R.id.publish_btn_publish);
		Dialog register = ShadowDialog.getLatestDialog();
		((TextView) register.findViewById(R.id.register_edt_phone)).setText("13700000009");
		register.findViewById(R.id.register_btn_sure).performClick();
		// the published dialog closes by itself, goes back to the order tab and its broadcast refreshes it
		waitFor("published", () -> ShadowDialog.getLatestDialog() instanceof DialogOrderPublish
				&& !ShadowDialog.getLatestDialog().isShowing());
		ListView list = (ListView) main.findViewById(R.id.order_form_ltv_order);
		waitFor("the order tab", () -> shown(list).contains("门锁坏了"));
	}

	@Test
	public void refusesAnIncompleteForm() throws Exception {
		atHour(12);
		// Logged in before the form opens, so the default-address button has an address to fill
		// in.
		Common.clientUserRegisterOrLogin(RuntimeEnvironment.getApplication().getString(R.string.http_client_login),
				"13900000001");
		openForm();
		// The refusals come in the form's order of checks: type, address, length, content, time,
		// province, city, district, photo.
		refused("请选择预约类型");
		pick(R.id.publish_txt_type, 3);
		refused("请输入预约地址");
		pick(R.id.address_img_defualt, 0);
		assertEquals("成都市武侯区一环路1号", ((TextView) main.findViewById(R.id.address_adt_detail)).getText().toString());
		// 101 NUL characters each replaced by 字, one over the limit of 100.
		text(R.id.publish_edt_question, new String(new char[101]).replace('\0', '字'));
		refused("预约内容过多，字数限制在100以内");
		text(R.id.publish_edt_question, "");
		refused("请用文字或者语音描述一下订单内容");
		text(R.id.publish_edt_question, "门锁坏了");
		refused("请选择预约时间");
		// Three days out is after the end of the day after tomorrow, so it is refused.
		chooseTime(3, 10, 0);
		assertEquals(main.getString(R.string.str_three_day_out), ShadowToast.getTextOfLatestToast());
		// 21:30 is past 21:00; the choice is refused and the time field left empty.
		chooseTime(1, 21, 30);
		assertEquals("您选择的服务时间，师傅已经休息了！", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) main.findViewById(R.id.publish_order_txt_time)).getText().toString());
		chooseTime(2, 9, 0);
		refused("请选择省");
		pick(R.id.address_txt_province, 0);
		refused("请选择城市");
		pick(R.id.address_txt_city, 0);
		refused("请选择区县");
		pick(R.id.address_txt_district, 1);
		refused("亲，必须上传照片才能发布订单哟");
		// At 22:00 the hour check refuses even though the photo is still missing, so it runs
		// before the photo check.
		atHour(22);
		refused(main.getString(R.string.str_end_hint));
		// No refused attempt reached the server.
		assertNull(server.order(1));

		// the fast and merchant tabs are not open yet
		for (int id : new int[] { R.id.subsribe_txt_fast, R.id.subsribe_txt_merchant }) {
			ShadowToast.reset();
			click(id);
			assertEquals("此功能暂未开放，敬请期待！", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void registersByPhoneBeforePublishing() throws Exception {
		atHour(12);
		openForm();
		click(R.id.address_img_defualt);
		assertEquals("你还没有登录", ShadowToast.getTextOfLatestToast());
		click(R.id.publish_btn_publish);
		final Dialog register = ShadowDialog.getLatestDialog();
		register.findViewById(R.id.register_btn_sure).performClick();
		assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());

		// the server can't be reached: the dialog closes with the failure
		server.stop();
		((TextView) register.findViewById(R.id.register_edt_phone)).setText("13900000001");
		register.findViewById(R.id.register_btn_sure).performClick();
		waitFor("the failure", () -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isShowing());
		// A failed register leaves no user model.
		assertNull(Common.getValue(Common.USER_MODEL));

		// a known phone logs in: the phone and its default address are kept, the form shows the
		// address and goes on to publish
		server = Server.start(8090);
		click(R.id.publish_btn_publish);
		Dialog again = ShadowDialog.getLatestDialog();
		((TextView) again.findViewById(R.id.register_edt_phone)).setText("13900000001");
		again.findViewById(R.id.register_btn_sure).performClick();
		// After the login the publish goes on to the form's own checks, the first being the type.
		waitFor("the form's check", () -> "请选择预约类型".equals(ShadowToast.getTextOfLatestToast()));
		SharedPreferences share = Constant.getShare(main);
		assertEquals("13900000001", share.getString(Common.USER_PHONE, null));
		assertEquals("成都市武侯区一环路1号", share.getString(Constant.SHARE_DEFAULT_ADDRESS, null));
		assertEquals("成都市武侯区一环路1号", ((TextView) main.findViewById(R.id.address_adt_detail)).getText().toString());
		assertEquals("13900000001", Common.getUserPhone());
	}

	@Test
	public void dateRules() {
		atHour(12);
		// isEnd is true inside the service hours: at noon, not at 07:00 or 22:00.
		assertTrue(UtilDateCheck.isEnd());
		atHour(7);
		assertFalse(UtilDateCheck.isEnd());
		atHour(22);
		assertFalse(UtilDateCheck.isEnd());

		// a picked hour: 09:00 to 21:00 inclusive
		assertTrue(UtilDateCheck.isendtime("08:59:00"));
		assertFalse(UtilDateCheck.isendtime("09:00:00"));
		assertFalse(UtilDateCheck.isendtime("21:00:00"));
		assertTrue(UtilDateCheck.isendtime("21:01:00"));

		// a picked time: from three minutes ago to the end of the day after tomorrow
		atHour(12);
		long now = System.currentTimeMillis();
		// Two minutes ago is allowed, four minutes ago is not.
		assertTrue(UtilDateCheck.isThreeDayIn(new Date(now - 2 * 60000)));
		assertFalse(UtilDateCheck.isThreeDayIn(new Date(now - 4 * 60000)));
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		day.set(Calendar.HOUR_OF_DAY, 23);
		day.set(Calendar.MINUTE, 59);
		assertTrue(UtilDateCheck.isThreeDayIn(day.getTime()));
		// Midnight starting the third day is the first time refused.
		day.add(Calendar.MINUTE, 1);
		assertFalse(UtilDateCheck.isThreeDayIn(day.getTime()));
		// getTime parses "yyyy-MM-dd HH:mm:ss"; compared by minute, since the calendar keeps its
		// seconds and milliseconds.
		assertEquals(day.getTime().getTime() / 60000,
				UtilDateCheck.getTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(day.getTime())).getTime() / 60000);
		// Text that doesn't parse gives null.
		assertNull(UtilDateCheck.getTime("明天上午"));

		// a picked day from today to the day after tomorrow gives the end of the three days, later ones 0
		SimpleDateFormat days = new SimpleDateFormat("yyyy-MM-dd");
		Calendar pick = Calendar.getInstance();
		// The end is today's midnight plus three days, 3 * 24 * 3600000 = 259200000 ms.
		long end = UtilDateCheck.getTime(days.format(pick.getTime()) + " 00:00:00").getTime() + 3 * 24 * 3600000L;
		pick.add(Calendar.DAY_OF_MONTH, 2);
		assertEquals(end, UtilDateCheck.isThree(days.format(pick.getTime())));
		pick.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(0, UtilDateCheck.isThree(days.format(pick.getTime())));
	}

	/** The recording plays again after the screen was stopped and started again. */
	@Test
	public void recordingPlaysAfterTheScreenStopped() throws Exception {
		ActivityController<MainFragmentActivity> screen = formScreen();
		View record = main.findViewById(R.id.publish_img_acc);
		// obtain(downTime, eventTime, action, x, y, metaState): held down from 0 to 1000 ms, a
		// one-second recording.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		// The form is reached by reflection through the two mFragments arrays; this depends on
		// those field names and positions.
		Object form = ((Object[]) ReflectionHelpers.getField(ReflectionHelpers.<Object[]>getField(main, "mFragments")[0], "mFragments"))[1];
		File recording = ReflectionHelpers.getField(form, "mFileAcc");
		// The shadow player needs media info for a path before it will prepare it: 1000 ms long,
		// no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()), new MediaInfo(1000, 0));
		// players refuse use in a wrong state (after release, say) as real ones do
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		View audio = main.findViewById(R.id.publish_txt_audion);
		audio.performClick();
		assertTrue(audio.isSelected());
		// A full stop and start of the screen between the two plays.
		screen.pause().stop().restart().start().resume();
		// Cleared so that the second click has to select it again by playing.
		audio.setSelected(false);
		audio.performClick();
		assertTrue(audio.isSelected());
	}

	/** The form's receivers go with the main screen. */
	@Test
	public void formReceiversGoWithTheScreen() throws Exception {
		ActivityController<MainFragmentActivity> screen = formScreen();
		Intent address = new Intent(PersonDetailActivity.action);
		// One address receiver while the form is open.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(address).size());
		screen.pause().stop().destroy();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(address).size());
		// The map receiver is gone with the screen as well.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("com.bririvo.quickhelpclient.MapMasterFragment.map")).size());
	}

	/** The photo choice and the order result dialogs built on an activity work as on the form. */
	@Test
	public void dialogsBuiltOnAnActivity() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		new DialogImgSelect(screen).findViewById(R.id.select_btn_gallery).performClick();
		assertEquals(TakePhotoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		DialogOrderResult result = new DialogOrderResult(screen, R.style.CustomDialogStyle);
		result.show();
		result.findViewById(R.id.dialog_order_btn_sure).performClick();
		assertFalse(result.isShowing());
		// The first broadcast of the test, so nothing before the dialog may broadcast.
		Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.bririvo.quickhelpclient.MapMasterFragment.map", told.getAction());
		assertTrue(told.getBooleanExtra("show_map", false));
	}

	// ------------------------------------------------------------ the user's steps

	/** The default time zone set so that now is at the given hour. */
	private static void atHour(int hour) {
		// The UTC hour now; the offset below is chosen relative to it.
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset in hours is ((hour - utc + 35) % 24 - 11), in -11..+12; adding 35 keeps the
		// operand non-negative. At utc 3 for hour 12: 44 % 24 - 11 = 9, UTC+9. At utc 20 for hour
		// 7: 22 % 24 - 11 = 11, UTC+11, 07:00 next day. Minutes are unchanged.
		TimeZone.setDefault(new SimpleTimeZone(((hour - utc + 35) % 24 - 11) * 3600000, "test"));
	}

	/** The main screen once its start has shown the duty statement, then its publish tab. */
	private void openForm() throws Exception {
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Waiting for the duty statement makes sure the main screen's start has run before the tab
		// is tapped.
		waitFor("the duty statement", () -> ShadowDialog.getLatestDialog() instanceof DialogStatementDuty);
		click(R.id.main_txt_subsribe);
		waitFor("the form", () -> main.findViewById(R.id.publish_btn_publish) != null);
	}

	/** The main screen, left to its own pace, on its publish tab. */
	private ActivityController<MainFragmentActivity> formScreen() throws Exception {
		// Unlike openForm, it doesn't wait for the duty statement.
		ActivityController<MainFragmentActivity> screen = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		main = screen.get();
		click(R.id.main_txt_subsribe);
		waitFor("the form", () -> main.findViewById(R.id.publish_btn_publish) != null);
		return screen;
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	private void text(int id, String text) {
		((TextView) main.findViewById(id)).setText(text);
	}

	private void refused(String message) {
		ShadowToast.reset();
		click(R.id.publish_btn_publish);
		// The toast is posted to the main looper, so it is run before reading.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	/** Taps the view, then the item at position in the list that pops up. */
	private void pick(int id, int position) throws Exception {
		click(id);
		// The popup may show later; the latest one application-wide is taken.
		waitFor("the list of " + main.getResources().getResourceEntryName(id), () -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing();
		});
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popwindow_list_content_view);
		shadowOf(list).performItemClick(position);
	}

	/** The date and time dialog: days from today, at hour:minute; returns the time as the order carries it. */
	private String chooseTime(int days, int hour, int minute) {
		click(R.id.publish_order_txt_time);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		day.set(Calendar.HOUR_OF_DAY, hour);
		day.set(Calendar.MINUTE, minute);
		// Seconds zeroed so the returned text matches the time the order carries.
		day.set(Calendar.SECOND, 0);
		((DatePicker) dialog.findViewById(R.id.picker_dt_date)).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.picker_dt_time);
		picker.setHour(hour);
		picker.setMinute(minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's choice is handled on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(day.getTime());
	}

	/** A small decodable picture. */
	private static byte[] picture() {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// A solid colour; PNG is lossless and ignores the quality of 100.
		bitmap.eraseColor(0xFF3366CC);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The add button, "from the gallery", TakePhotoActivity and the gallery's pick. */
	private void fromGallery(byte[] photo) {
		click(R.id.publish_img_add);
		ShadowDialog.getLatestDialog().findViewById(R.id.select_btn_gallery).performClick();
		Intent start = shadowOf(main).getNextStartedActivity();
		Activity take = Robolectric.buildActivity(TakePhotoActivity.class, start).setup().get();
		Intent pick = shadowOf(take).getNextStartedActivity();
		// Any content uri will do; the resolver answers it with the photo's bytes.
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(photo));
		// The result goes back in two hops: the gallery to TakePhotoActivity, then
		// TakePhotoActivity to the main screen.
		shadowOf(take).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		shadowOf(main).receiveResult(start, shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());
	}

	/** The add button, "take a picture" and TakePictureActivity's shot; returns the file it wrote. */
	private File fromCamera() {
		click(R.id.publish_img_add);
		ShadowDialog.getLatestDialog().findViewById(R.id.select_btn_shot).performClick();
		Intent start = shadowOf(main).getNextStartedActivity();
		Activity take = Robolectric.buildActivity(TakePictureActivity.class, start).setup().get();
		take.findViewById(R.id.take_picture_btn_sure).performClick();
		Intent result = shadowOf(take).getResultIntent();
		shadowOf(main).receiveResult(start, shadowOf(take).getResultCode(), result);
		// TakePictureActivity gives the written file's path in the "path" extra.
		return new File(result.getStringExtra("path"));
	}

	/** The text a list shows, row by row. */
	private static String shown(View list) {
		ListAdapter adapter = ((ListView) list).getAdapter();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
			collect(adapter.getView(i, null, (ViewGroup) list), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view instanceof TextView)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}

	/** The app's worker threads (anonymous threads of these classes) still running. */
	private static List<Thread> waiting(Class<?>... owners) {
		List<Thread> list = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (Class<?> owner : owners)
				if (t.isAlive() && t.getClass().getName().startsWith(owner.getName() + "$"))
					list.add(t);
		return list;
	}

	/** The values a thread was started with (its captured arguments). */
	private static List<Object> captured(Thread t) throws Exception {
		List<Object> values = new ArrayList<Object>();
		// The captured arguments are the thread class's own fields; getDeclaredFields gives no set
		// order, so callers check with contains.
		for (Field f : t.getClass().getDeclaredFields()) {
			f.setAccessible(true);
			values.add(f.get(t));
		}
		return values;
	}
}
