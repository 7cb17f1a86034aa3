/*
 * End-to-end tests of the order screens. Orders are put on the server through HttpKit the way the
 * publish forms send them, and masters' actions go through the inherited server object. The list,
 * detail, answers, appraisal and payment screens are then built with Robolectric and tapped.
 * Results arrive asynchronously, so the tests poll with waitFor and follow each started screen
 * through next() and open(). Screens hand orders to one another through Common's stored values,
 * which some tests fill directly. Each order's description carries its number, so list rows can be
 * compared as plain text.
 */
package com.bririvo.quickhelpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bririvo.quickhelpclient.adapter.SubsrcibeAdapter;
import com.bririvo.quickhelpclient.model.InterfaceGroup;
import com.bririvo.quickhelpclient.model.MasterDetail;
import com.bririvo.quickhelpclient.model.Subscribe;
import com.bririvo.quickhelpclient.util.PushMessageReceiver;
import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilFile;
import com.example.baseprojct.util.UtilJson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My orders, the order detail, the masters' answers, the appraisal and the payment. */
public class OrderJobsTest extends RobolectricHost {
	private static final String USER = "13700000001";
	/** 张师傅, an approved master (masterType 2); 13800000002 is a common one */
	private static final String MASTER = "13800000001";
	private static final String MERCHANT = "13900000001";
	/** whom the merchant books for */
	private static final String CUSTOMER = "13700000009";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Orders published so far in this test; publish() pre-increments it, so descriptions and
	 * merchant customer names run 1, 2, 3 in publishing order.
	 */
	private int published;

	@Before
	public void closeScreens() {
		// Runs before each test so that screens left by an earlier test do not carry over.
		AbstractActivity.exit();
	}

	@Test
	public void myOrdersOnTheOrderTab() throws Exception {
		login(USER);
		// Twelve orders, two then finished and one answered, so the first page cannot hold them
		// all and both groups appear.
		for (int i = 0; i < 12; i++)
			publish(USER, null);
		ok(1);
		ok(2);
		server.masterAnswer(12, MASTER, 80);
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.naviGation(main.findViewById(R.id.main_txt_order));
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) main.findViewById(R.id.order_form_ltv_order);
		View unread = main.findViewById(R.id.main_img_order);
		// Eleven rows: the unfinished header and ten orders, 12 down to 3, newest first.
		waitFor("first page", () -> rows(lv).size() == 11);
		assertEquals(Arrays.asList("未完成订单", "单12 师傅已响应", "单11 已发布"), rows(lv).subList(0, 3));
		// The order tab's badge shows because order 12 has an answer not yet read.
		assertEquals(View.VISIBLE, unread.getVisibility());

		// With order 3 finished, the refreshed first page has the header, orders 12 to 4, the
		// finished header and order 3, making twelve rows.
		ok(3);
		pullDown(lv);
		waitFor("refreshed", () -> rows(lv).size() == 12);
		assertEquals(Arrays.asList("单4 已发布", "已完成订单", "单3 已完成"), rows(lv).subList(9, 12));
		// Scrolling to the end loads the next page and adds orders 2 and 1, for fourteen rows.
		showAll(lv, 14);
		assertEquals(Arrays.asList("单2 已完成", "单1 已完成"), rows(lv).subList(12, 14));

		// Click positions run one ahead of adapter rows because the list's header view comes
		// first, so position 2 is order 12; an answered order opens the masters' answers and
		// stores its id in Common.
		lv.performItemClick(null, 2, 0);
		assertEquals(MasterRespondActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(12, Common.getValue());
		waitFor("order 12 read", () -> unread.getVisibility() != View.VISIBLE);
		// Order 11 has no answers, so it opens its detail instead, handed over under the key
		// removed here.
		lv.performItemClick(null, 3, 0);
		assertEquals(SubscribeDetailActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(11, ((Subscribe) Common.removeValue("subsribeDtail")).subscribeID);

		// the person-centre menu opens the same list on its own screen
		main.findViewById(R.id.head_img_center).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_order).performClick();
		MyOderActivity mine = open(MyOderActivity.class);
		ListView myList = (ListView) mine.findViewById(R.id.order_form_ltv_order);
		waitFor("my orders", () -> rows(myList).size() == 12);
	}

	@Test
	public void orderDetail() throws Exception {
		login(USER);
		// Published with a photo and a recording so that the detail has both to show.
		int id = publish(USER, null, photo(), recording());
		startService(id, 80);
		int ended = publish(USER, null);
		ok(ended);
		ListView lv = myOrders();
		// Only two orders, so no paging; order 1 is in service and order 2 is finished.
		assertEquals(Arrays.asList("未完成订单", "单1 服务中", "已完成订单", "单2 已完成"), rows(lv));

		// Position 2 is order 1, one past its adapter row.
		lv.performItemClick(null, 2, 0);
		ActivityController<SubscribeDetailActivity> shown = Robolectric.buildActivity(SubscribeDetailActivity.class, next()).setup();
		SubscribeDetailActivity detail = shown.get();
		LinearLayout photos = (LinearLayout) detail.findViewById(R.id.order_detail_lly_photo);
		assertEquals(1, photos.getChildCount());
		// The photo loads asynchronously, hence the polling for its drawable.
		waitFor("photo", () -> ((ImageView) photos.getChildAt(0)).getDrawable() != null);
		// The joined texts include the chosen master's price, 80.0, and the recording length of 3
		// written as 3''.
		assertEquals("水电维修|2030-01-01 10:00|" + USER + "|成都市武侯区一环路2号|单1|80.0|3''|服务完工",
				texts(detail, R.id.order_detail_txt_type, R.id.order_detail_txt_time, R.id.order_detail_txt_phone,
						R.id.order_detail_txt_address, R.id.order_detail_txt_question, R.id.order_detail_txt_privce,
						R.id.order_detail_txt_audion, R.id.order_detail_btn_over));
		View voice = detail.findViewById(R.id.order_detail_txt_audion);
		// The media player shadow is given the cached recording's duration, 3000 ms, before the
		// click can play it; the cache file is named after the order id.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UtilFile.CACH_ACC_PATH + id + "_recording.aac"), new MediaInfo(3000, 0));
		// The click is repeated inside the wait until the voice view turns selected, which the
		// test takes as playback started.
		waitFor("the recording plays", () -> {
			voice.performClick();
			return voice.isSelected();
		});
		detail.findViewById(R.id.order_bottom_txt_cancel).performClick();
		// Cancelling is refused while the order is in service.
		assertEquals("任务进行中,您不能撤单！", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.order_detail_btn_over).performClick();
		// "服务完工" leads to the appraisal, with the order stored in Common.
		assertEquals(AppraiseMasterActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(id, ((Subscribe) Common.getValue()).subscribeID);
		// leaving the detail ends its recording
		MediaPlayer player = ReflectionHelpers.getField(detail, "mMediaPlayer");
		shown.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		// Position 4 is order 2, below the finished header.
		lv.performItemClick(null, 4, 0);
		SubscribeDetailActivity endedDetail = open(SubscribeDetailActivity.class);
		assertEquals("重新发布", texts(endedDetail, R.id.order_detail_btn_over));
		endedDetail.findViewById(R.id.order_detail_btn_over).performClick();
		waitFor("published again", () -> endedDetail.isFinishing());
		// Publishing again returns the order to status 1, the status of a fresh order in these
		// tests.
		assertEquals(1, status(ended));
		// Order 2 moves into the unfinished group, above order 1.
		waitFor("list refreshed", () -> rows(lv).equals(Arrays.asList("未完成订单", "单2 已发布", "单1 服务中")));
	}

	@Test
	public void mastersAnswers() throws Exception {
		login(USER);
		publish(USER, null);
		publish(USER, null);
		// Order 1 gets two answers and order 2 one; on order 1 the approved master answers first.
		server.masterAnswer(1, MASTER, 80);
		server.masterAnswer(1, "13800000002", 60);
		server.masterAnswer(2, MASTER, 50);
		ListView lv = myOrders();

		// Position 3 is order 1, below order 2.
		lv.performItemClick(null, 3, 0);
		MasterRespondActivity answers = open(MasterRespondActivity.class);
		ListView masters = (ListView) answers.findViewById(R.id.master_respond_ltv_master);
		// The first child is not an answer row, so the wait needs a second child that holds the
		// name view.
		waitFor("answers", () -> masters.getChildCount() > 1
				&& masters.getChildAt(1).findViewById(R.id.item_master_respond_txt_name) != null);
		View row = masters.getChildAt(1);
		assertEquals("张师傅", ((TextView) row.findViewById(R.id.item_master_respond_txt_name)).getText().toString());
		// The call button stays disabled until a master is chosen.
		assertFalse(row.findViewById(R.id.item_master_respond_btn_phone).isEnabled());
		row.findViewById(R.id.item_master_respond_txt_choice).performClick();
		// Choosing the master moves the order to status 3 and enables the call button.
		waitFor("phone opened", () -> status(1) == 3);
		View phone = masters.getChildAt(1).findViewById(R.id.item_master_respond_btn_phone);
		assertTrue(phone.isEnabled());
		phone.performClick();
		// The dial intent's data is the tel: URI of the chosen master.
		assertEquals("tel:" + MASTER, next().getData().toString());
		// Confirming sets status 4 and records the master and his price on the order.
		answers.findViewById(R.id.order_bottom_txt_ok).performClick();
		waitFor("chosen", () -> answers.isFinishing());
		assertEquals("选择成功", ShadowToast.getTextOfLatestToast());
		JsonObject order = server.order(1);
		assertEquals(4, order.get("StatusType").getAsInt());
		assertEquals(MASTER, order.get("Masterphone").getAsString());
		assertEquals(80, order.get("price").getAsInt());

		lv.performItemClick(null, 2, 0);
		MasterRespondActivity second = open(MasterRespondActivity.class);
		second.findViewById(R.id.order_bottom_txt_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_choice_txt_sure).performClick();
		waitFor("cancelled", () -> second.isFinishing());
		// Cancelling through the dialog sets status 11 and drops order 2 from the list.
		assertEquals(11, status(2));
		assertEquals(Arrays.asList("未完成订单", "单1 师傅已响应"), rows(lv));

		lv.performItemClick(null, 2, 0);
		MasterRespondActivity first = open(MasterRespondActivity.class);
		// Publishing again through the dialog returns order 1 to status 1.
		first.findViewById(R.id.order_bottom_txt_refresh).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_choice_txt_sure).performClick();
		waitFor("published again", () -> first.isFinishing());
		assertEquals(1, status(1));
		waitFor("list refreshed", () -> rows(lv).contains("单1 已发布"));
	}

	@Test
	public void appraiseMaster() throws Exception {
		login(USER);
		int id = publish(USER, null);
		startService(id, 80);
		// Row 2 is the only order, reached through its detail's "服务完工" button.
		AppraiseMasterActivity appraise = appraisal(2);
		waitFor("master card", () -> texts(appraise, R.id.appraise_master_txt_name).length() > 0);
		// The skills come back as one per line, each ending in a newline.
		assertEquals("张师傅|(认证师傅)|水电维修\n家电维修\n", texts(appraise, R.id.appraise_master_txt_name,
				R.id.appraise_master_txt_type, R.id.appraise_master_txt_skill));
		LinearLayout price = (LinearLayout) appraise.findViewById(R.id.appraise_master_lly_server_price);
		// Tapping child 3 of the price row gives a price score of 4, as the saved appraisal shows,
		// while child 4 stays unselected.
		price.getChildAt(3).performClick();
		assertTrue(price.getChildAt(3).isSelected() && !price.getChildAt(4).isSelected());
		((LinearLayout) appraise.findViewById(R.id.appraise_master_lly_server_pleased)).getChildAt(4).performClick();
		((EditText) appraise.findViewById(R.id.appraise_master_edt_appraise)).setText("很准时");
		appraise.findViewById(R.id.appraise_master_btn_next).performClick();

		// Next moves on to the payment at the agreed price; the server then holds the order at
		// status 6 with its appraisal, the untouched on-time score saved as 1.
		OrderPayActvity pay = open(OrderPayActvity.class);
		assertEquals("80.0元", texts(pay, R.id.pay_txt_estimate_price));
		JsonObject order = server.order(id);
		assertEquals(6, order.get("StatusType").getAsInt());
		JsonObject appraisal = order.getAsJsonObject("appraisal");
		assertEquals("很准时 4 1 5", appraisal.get("EvaluteContent").getAsString() + " " + appraisal.get("serverPrice")
				+ " " + appraisal.get("serverOntime") + " " + appraisal.get("serverPleased"));
	}

	@Test
	public void payOrder() throws Exception {
		login(USER);
		int id = publish(USER, null);
		startService(id, 80);
		// After ok() the order stands at status 6, which the failed online attempt below leaves
		// unchanged.
		ok(id);
		OrderPayActvity pay = pay(id, MASTER);
		// With an approved master, online payment is the preselected choice.
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_img_pay_online).getVisibility());
		((EditText) pay.findViewById(R.id.pay_edt_order_price)).setText("80");
		pay.findViewById(R.id.pay_lly_sure_pay).performClick();
		waitFor("online payment fails", () -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(6, status(id));

		// Switching to cash moves the tick; confirming then records a cash payment.
		pay.findViewById(R.id.pay_rly_pay_cash).performClick();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_img_pay_cash).getVisibility());
		pay.findViewById(R.id.pay_lly_sure_pay).performClick();
		// paid, then the order is closed (its answer comes before the test ends and stops the server)
		waitFor("paid", () -> pay.isFinishing() && "订单已完成".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject payment = server.order(id).getAsJsonObject("payment");
		assertEquals(10, status(id));
		// The payment carries type 2 for cash, the amount typed in and both phones.
		assertEquals("2 80 " + USER + " " + MASTER, payment.get("type").getAsString() + " " + payment.get("paymoney").getAsString()
				+ " " + payment.get("clientphone").getAsString() + " " + payment.get("masterphone").getAsString());
	}

	/** Finished orders follow the unfinished ones, each group headed once, however the pages fall. */
	@Test
	public void orderGroupsAcrossPages() throws Exception {
		login(USER);
		MyOderActivity mine = Robolectric.buildActivity(MyOderActivity.class).setup().get();
		ListView lv = (ListView) mine.findViewById(R.id.order_form_ltv_order);
		TextView hint = (TextView) mine.findViewById(R.id.refresh_list_bottom_txt_hint);
		// With no orders, the footer hint says there are none.
		waitFor("no orders", () -> "没有订单".equals(hint.getText().toString()));

		for (int i = 0; i < 13; i++)
			publish(USER, null);
		ok(1);
		ok(2);
		// The refresh broadcast makes the open list reload without recreating the screen.
		Intent refresh = new Intent(OrderFormFragment.BROADT_CAST_CHANGE_ORDER).putExtra(OrderFormFragment.MANAGER_TYPE,
				OrderFormFragment.MANAGER_TYPE_REFRESH_ORDER);
		app.sendBroadcast(refresh);
		// The first page is the header and ten unfinished orders, with the footer still loading.
		waitFor("first page", () -> rows(lv).size() == 11);
		assertEquals("正在加载...", hint.getText().toString());
		// Fifteen rows: the header, eleven unfinished orders, the finished header and two finished
		// orders, each header once even though the finished group only starts on the second page.
		showAll(lv, 15);
		assertEquals(Arrays.asList("单4 已发布", "单3 已发布", "已完成订单", "单2 已完成", "单1 已完成"), rows(lv).subList(10, 15));
		assertEquals("没有更多了", hint.getText().toString());

		// With every order finished, the unfinished group disappears and the finished header opens
		// the list: one header and 13 orders across pages make 14 rows.
		for (int i = 3; i <= 13; i++)
			ok(i);
		app.sendBroadcast(refresh);
		showAll(lv, 14);
		List<String> rows = rows(lv);
		assertEquals(Arrays.asList("已完成订单", "单13 已完成"), rows.subList(0, 2));
		assertEquals(Arrays.asList(14, "单1 已完成"), Arrays.asList(rows.size(), rows.get(13)));
	}

	/** Only the publisher cancels, and not while in service; a merchant's order is his customer's to finish. */
	@Test
	public void whoMayCancelOrFinish() throws Exception {
		login(USER);
		publish(USER, null);
		int chosen = publish(USER, null);
		choose(chosen, 80, MASTER);
		ListView lv = myOrders();
		// a push about the chosen master opens the detail, which may cancel before the service starts
		Intent push = new Intent("com.baidu.android.pushservice.action.notification.CLICK");
		// The payload carries the order id as msg.
		push.putExtra("extra_extra_custom_content", "{\"msg\":" + chosen + ",\"tp\":4}");
		new PushMessageReceiver().onReceive(app, push);
		// The receiver starts the order detail, which open() builds from the started intent.
		SubscribeDetailActivity detail = open(SubscribeDetailActivity.class);
		detail.findViewById(R.id.order_bottom_txt_cancel).performClick();
		waitFor("cancelled", () -> detail.isFinishing());
		assertEquals(11, status(chosen));
		assertEquals(Arrays.asList("未完成订单", "单1 已发布"), rows(lv));

		// the merchant books for a customer (publishUserId) under his own sendid
		String merchantId = login(MERCHANT).clientID;
		// Orders 3 and 4, named for their customers as 客户3 and 客户4.
		int answered = publish(CUSTOMER, merchantId);
		int inService = publish(CUSTOMER, merchantId);
		server.masterAnswer(answered, MASTER, 80);
		startService(inService, 90);
		ListView merchantList = myOrders();
		// The merchant's list shows only the orders sent under his id, newest first.
		assertEquals(Arrays.asList("未完成订单", "单4 服务中", "单3 师傅已响应"), rows(merchantList));
		merchantList.performItemClick(null, 2, 0);
		// Merchant orders open the merchant detail, which names the customer and the master.
		SubscribeDetailMerchantActivity merchantDetail = open(SubscribeDetailMerchantActivity.class);
		assertEquals("客户4|" + MASTER + "|服务未完工", texts(merchantDetail, R.id.order_detail_txt_subcibe_user,
				R.id.order_detail_txt_master, R.id.order_detail_btn_before_over));
		merchantDetail.findViewById(R.id.order_bottom_txt_cancel).performClick();
		// The merchant may not cancel an order in service, nor finish it in the customer's place.
		assertEquals("对不起，您不能撤单！", ShadowToast.getTextOfLatestToast());
		merchantDetail.findViewById(R.id.order_detail_btn_over).performClick();
		assertEquals("您的服务已经很好了，后面的操作由客户自己完成", ShadowToast.getTextOfLatestToast());
		// his answers screen cancels by his sendid
		merchantList.performItemClick(null, 3, 0);
		MasterRespondActivity answers = open(MasterRespondActivity.class);
		answers.findViewById(R.id.order_bottom_txt_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_choice_txt_sure).performClick();
		waitFor("merchant cancelled", () -> answers.isFinishing());
		assertEquals(11, status(answered));

		// the customer: "服务未完工" goes away, "服务完工" stays and leads on to the appraisal
		login(CUSTOMER);
		// Position 2 is order 4, the one in service.
		myOrders().performItemClick(null, 2, 0);
		SubscribeDetailMerchantActivity customerDetail = open(SubscribeDetailMerchantActivity.class);
		customerDetail.findViewById(R.id.order_detail_btn_before_over).performClick();
		assertEquals(View.GONE, customerDetail.findViewById(R.id.order_detail_btn_before_over).getVisibility());
		assertEquals(View.VISIBLE, customerDetail.findViewById(R.id.order_detail_btn_over).getVisibility());
		customerDetail.findViewById(R.id.order_detail_btn_over).performClick();
		assertEquals(inService, ((Subscribe) Common.getValue()).subscribeID);
		assertEquals(AppraiseMasterActivity.class.getName(), next().getComponent().getClassName());
	}

	/** Satisfied with nothing to collect closes the order at once; not satisfied publishes it again. */
	@Test
	public void appraisalOutcomes() throws Exception {
		login(USER);
		int free = publish(USER, null);
		// Order 1 costs 0 and order 2 costs 50, so rows 2 and 3 are order 2 and order 1.
		startService(free, 0);
		int disliked = publish(USER, null);
		startService(disliked, 50);
		AppraiseMasterActivity appraise = appraisal(2);
		// Not satisfied, once confirmed in the dialog, publishes the order again: status 1 and no
		// master's phone.
		appraise.findViewById(R.id.appraise_master_btn_un_ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_choice_txt_sure).performClick();
		waitFor("published again", () -> appraise.isFinishing());
		assertEquals(1, status(disliked));
		assertFalse(server.order(disliked).has("Masterphone"));

		AppraiseMasterActivity second = appraisal(3);
		// With a price of 0 there is nothing to collect, so next closes the order at status 6 with
		// its appraisal and starts no payment screen.
		second.findViewById(R.id.appraise_master_btn_next).performClick();
		waitFor("closed", () -> second.isFinishing());
		assertEquals("订单已完成", ShadowToast.getTextOfLatestToast());
		assertEquals(6, status(free));
		assertTrue(server.order(free).has("appraisal"));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	/** Online only with an approved master; a merchant's order is never paid in cash. */
	@Test
	public void payChoices() throws Exception {
		login(USER);
		int common = publish(USER, null);
		// A common master preselects cash, and online payment is refused with the online tick left
		// invisible.
		startService(common, 30, "13800000002");
		OrderPayActvity pay = pay(common, "13800000002");
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_img_pay_cash).getVisibility());
		pay.findViewById(R.id.pay_rly_pay_online).performClick();
		assertEquals("非认证师傅不能进行线上支付哦！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, pay.findViewById(R.id.pay_img_pay_online).getVisibility());

		// A non-null sendid makes this a merchant order, which refuses cash.
		int merchants = publish(USER, "1");
		startService(merchants, 90);
		OrderPayActvity merchantPay = pay(merchants, MASTER);
		merchantPay.findViewById(R.id.pay_rly_pay_cash).performClick();
		assertEquals("商家预约不能进行现金支付", ShadowToast.getTextOfLatestToast());
		((EditText) merchantPay.findViewById(R.id.pay_edt_order_price)).setText("90");
		// Makes the online payment answer as paid, so confirming closes the order with payment
		// type 1.
		PayTask.answerPaidForTest(true);
		merchantPay.findViewById(R.id.pay_lly_sure_pay).performClick();
		waitFor("paid online", () -> merchantPay.isFinishing() && "订单已完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, status(merchants));
		assertEquals("1", server.order(merchants).getAsJsonObject("payment").get("type").getAsString());
	}

	/** Without the master's detail the appraisal still goes on, and the payment takes the master as not approved. */
	@Test
	public void appraisalAndPaymentWithoutTheMastersDetail() throws Exception {
		login(USER);
		int id = publish(USER, null);
		server.masterAnswer(id, MASTER, 80);
		// The order has an answer but no chosen master; its detail is stored in Common the way the
		// appraisal and payment screens read it.
		Common.putValue(UtilJson.getModel(post(R.string.http_subscribe_list_detail, "subscribeID", id), Subscribe.class));
		AppraiseMasterActivity appraise = Robolectric.buildActivity(AppraiseMasterActivity.class).setup().get();
		assertEquals("该订单还没有师傅接单", ShadowToast.getTextOfLatestToast());
		// the server refuses an appraisal without a master; with nothing to collect the order closes
		appraise.findViewById(R.id.appraise_master_btn_next).performClick();
		waitFor("closed", () -> appraise.isFinishing() && "订单已完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(6, status(id));

		Common.putValue(UtilJson.getModel(post(R.string.http_subscribe_list_detail, "subscribeID", id), Subscribe.class));
		// With no master detail stored, the payment preselects cash and refuses online.
		OrderPayActvity pay = Robolectric.buildActivity(OrderPayActvity.class).setup().get();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_img_pay_cash).getVisibility());
		pay.findViewById(R.id.pay_rly_pay_online).performClick();
		assertEquals("非认证师傅不能进行线上支付哦！", ShadowToast.getTextOfLatestToast());
	}

	/** My orders recreated (the screen turned) keeps its one list. */
	@Test
	public void myOrdersRecreated() throws Exception {
		login(USER);
		publish(USER, null);
		ActivityController<MyOderActivity> mine = Robolectric.buildActivity(MyOderActivity.class).setup();
		// recreate() destroys and rebuilds the activity; its content must then hold a single list,
		// not one per creation.
		mine.recreate();
		ViewGroup content = (ViewGroup) mine.get().findViewById(R.id.my_order_lly_content);
		assertEquals(1, content.getChildCount());
		ListView lv = (ListView) content.findViewById(R.id.order_form_ltv_order);
		waitFor("my orders", () -> rows(lv).equals(Arrays.asList("未完成订单", "单1 已发布")));
	}

	/** An order row without a username shows the publisher's phone and the rest of the order. */
	@Test
	public void orderRowWithoutUsername() {
		Subscribe order = new Subscribe(5);
		order.StatusType = 1;
		order.publishUserId = USER;
		order.publishTime = "2030-01-01 09:00:00";
		List<InterfaceGroup> list = new ArrayList<InterfaceGroup>();
		list.add(order);
		// The adapter is driven directly with a one-order list; with no username, the people field
		// shows the publisher's phone.
		View row = new SubsrcibeAdapter(app, list).getView(0, null, null);
		assertEquals(USER + " 已发布", ((TextView) row.findViewById(R.id.item_order_txt_people)).getText() + " "
				+ ((TextView) row.findViewById(R.id.item_order_txt_status)).getText());
	}

	// ------------------------------------------------------------ the user's and the masters' side

	/** Publishes an order as the publish forms send it (describe "单n", n its id); a merchant's has his sendid */
	private int publish(String phone, String sendid, File... files) throws Exception {
		HttpKit http = HttpKit.post(app.getString(R.string.http_publish_subscribe), true);
		// subscribeType is 2 for the user's own order and 3 for a merchant's; a merchant's order
		// also names its customer after the number this order will take.
		http.putParmater("subscribeType", sendid == null ? 2 : 3);
		http.putParmater("SubsribeKindID", 1);
		http.putParmater("publishUserId", phone);
		if (sendid != null) {
			http.putParmater("sendid", sendid);
			http.putParmater("username", "客户" + (published + 1));
		}
		http.putParmater("describe", "单" + (++published));
		http.putParmater("Address", "成都市武侯区一环路2号");
		http.putParmater("EndTime", "2030-01-01 10:00");
		// Callers pass either no files or a photo followed by a recording; files[1] is read
		// whenever any file is given.
		if (files.length > 0) {
			http.putParmater("SubscribeImg1", files[0]);
			http.putParmater("recording", files[1]);
			http.putParmater("Recordingtime", 3);
		}
		// The new order's id is read from subscribeID in the reply.
		return UtilJson.getValues(http.requestService(), "subscribeID").getAsInt();
	}

	/** A master answers and the publisher chooses him */
	private void choose(int id, double price, String master) throws Exception {
		server.masterAnswer(id, master, price);
		// The publisher is read back from the server so that merchant orders name the customer.
		String publisher = server.order(id).get("publishUserId").getAsString();
		post(R.string.http_order_choice_master, "subscribeID", id, "Masterphone", master, "MasterID", 0, "publishUserId", publisher);
	}

	/** ... and he starts the service */
	private void startService(int id, double price, String... master) throws Exception {
		// The approved master unless another is given, as payChoices does.
		choose(id, price, master.length > 0 ? master[0] : MASTER);
		server.masterStartService(id);
	}

	private void ok(int id) throws Exception {
		post(R.string.http_order_ok, "subscribeID", id, "Phone", server.order(id).get("publishUserId").getAsString());
	}

	private String post(int url, Object... params) throws Exception {
		HttpKit http = HttpKit.post(app.getString(url));
		// Parameters come in name, value pairs; an odd count would fail at params[i + 1].
		for (int i = 0; i < params.length; i += 2)
			http.putParmater((String) params[i], params[i + 1]);
		return http.requestService();
	}

	private int status(int id) {
		return server.order(id).get("StatusType").getAsInt();
	}

	// ------------------------------------------------------------ screens

	/** My orders (at most a page of them) as MyOderActivity shows them */
	private ListView myOrders() throws Exception {
		// A fresh screen on each call; the wait needs only one row, so the returned list may still
		// hold just its first page.
		MyOderActivity mine = Robolectric.buildActivity(MyOderActivity.class).setup().get();
		ListView lv = (ListView) mine.findViewById(R.id.order_form_ltv_order);
		waitFor("my orders", () -> rows(lv).size() > 0);
		return lv;
	}

	/** The appraisal of the order at that row of my orders, from its detail's "服务完工" */
	private AppraiseMasterActivity appraisal(int row) throws Exception {
		myOrders().performItemClick(null, row, 0);
		open(SubscribeDetailActivity.class).findViewById(R.id.order_detail_btn_over).performClick();
		return open(AppraiseMasterActivity.class);
	}

	/** The payment screen as the appraisal hands it the order and the master */
	private OrderPayActvity pay(int id, String master) throws Exception {
		HttpKit http = HttpKit.get(app.getString(R.string.http_master_detail));
		http.putParmater("masterPhone", master);
		// Fills Common as the appraisal would: the order under the default key and the master's
		// detail under "masterDetail".
		Common.putValue(UtilJson.getModel(post(R.string.http_subscribe_list_detail, "subscribeID", id), Subscribe.class));
		Common.putValue("masterDetail", UtilJson.getModel(http.requestService(), MasterDetail.class));
		return Robolectric.buildActivity(OrderPayActvity.class).setup().get();
	}

	private Intent next() throws Exception {
		// Peek leaves the intent queued until it exists, then get removes it, so each started
		// screen is taken only once.
		waitFor("a screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/** Builds the screen the app started last */
	private <T extends Activity> T open(Class<T> screen) throws Exception {
		Intent intent = next();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** What the order list shows: a group's title, or an order's text and state */
	private static List<String> rows(ListView lv) {
		// Unwrapping skips the list's header and footer views; every row is built afresh through
		// getView.
		ListAdapter adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, lv);
			TextView title = (TextView) v.findViewById(R.id.item_title_txt_title);
			// Group titles have the title view; order rows give the description and status joined
			// by a space.
			rows.add(title != null ? title.getText().toString() : ((TextView) v.findViewById(R.id.item_order_txt_describe)).getText()
					+ " " + ((TextView) v.findViewById(R.id.item_order_txt_status)).getText());
		}
		return rows;
	}

	private static String texts(Activity a, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids)
			s.append(s.length() == 0 ? "" : "|").append(((TextView) a.findViewById(id)).getText());
		return s.toString();
	}

	/** Shows the list's last row, which loads the next pages, until it holds that many rows */
	private static void showAll(ListView lv, int rows) throws Exception {
		waitFor(rows + " rows", () -> {
			// Selects count - 2, the last row before the footer, which loads the next page; 20 ms
			// of looper time lets its results be posted.
			lv.setSelection(lv.getCount() - 2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return rows(lv).size() == rows;
		});
	}

	/** Pulls the list down from its top and lets go */
	private static void pullDown(ListView lv) {
		// Down at y 10, then move and up at y 600: a 590-pixel drag from the top, with event times
		// 0, 10 and 20 ms keeping the events in order.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	private static File photo() throws Exception {
		File f = File.createTempFile("photo", ".png");
		// Copied from the test resources so that the detail has a real image to decode.
		Files.copy(OrderJobsTest.class.getResourceAsStream("/backend/files/head.png"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	private static File recording() throws Exception {
		File f = File.createTempFile("voice", ".aac");
		// Three bytes are enough, since the shadow plays it from the media info registered in
		// orderDetail.
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		return f;
	}
}
