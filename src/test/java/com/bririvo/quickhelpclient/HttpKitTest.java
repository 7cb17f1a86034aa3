package com.bririvo.quickhelpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilThread;

import org.junit.Test;

/** HttpKit's replies and refusals, as the screens get them (the multipart upload: PublishOrderTest). */
public class HttpKitTest extends RobolectricHost {

	@Test
	public void repliesAndRefusals() throws Exception {
		// status 200: the whole reply; the parameters go up as UTF-8, in the query or the form
		HttpKit get = HttpKit.get("System/Agency/CityId/alt/json");
		// A non-ASCII value checks that the query is encoded as UTF-8.
		get.putParmater("ProvinceName", "四川省");
		String reply = get.requestService();
		assertEquals(200, UtilJson.getStatus(reply));
		assertTrue(reply, reply.contains("\"ProvinceID\":1"));
		HttpKit post = HttpKit.post("Authentication/Loging/index/alt/json");
		post.putParmater("clientPhone", "13700000001");
		assertEquals("注册成功", UtilJson.getMessage(post.requestService()));

		// another status throws with the server's message, also when the HTTP answer is an error
		HttpKit detail = HttpKit.get("Subscribe/Yuyue/detail/alt/json");
		detail.putParmater("subscribeID", 99);
		// refusal returns the thrown message; a reply that does not throw fails the test.
		assertEquals("没有该订单", refusal(detail));
		assertEquals("没有该接口: No/Such/path", refusal(HttpKit.get("No/Such/path")));

		// UtilThread hands the message to the screen's fail(), on the main thread
		final String[] failed = new String[1];
		// The request runs off the main thread, so the result is waited for below.
		UtilThread.openThread(detail, new UtilThread.HttpResult() {
			@Override
			public void success(String successResult) {
				failed[0] = "success";
			}

			@Override
			public void fail(String failsResult) {
				// The prefix records whether fail() ran on the main thread.
				failed[0] = (Looper.myLooper() == Looper.getMainLooper() ? "main: " : "") + failsResult;
			}
		});
		waitFor("the answer", () -> failed[0] != null);
		assertEquals("main: 没有该订单", failed[0]);
	}

	private static String refusal(HttpKit kit) {
		try {
			kit.requestService();
		} catch (Exception e) {
			return e.getMessage();
		}
		// fail throws AssertionError, which is not an Exception, so the catch above cannot swallow
		// it; the return only satisfies the compiler.
		fail("no refusal");
		return null;
	}
}
