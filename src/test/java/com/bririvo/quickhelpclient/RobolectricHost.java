package com.bririvo.quickhelpclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bririvo.quickhelpclient.model.ClienUser;
import com.bririvo.quickhelpclient.util.Constant;

import backend.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The app's host in tests: the backend replacement started fresh on the port api_url names, and the
 * main looper driven while the app's worker threads finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricHost {
	protected Server server;

	@Before
	public void startServer() throws Exception {
		// The port has to match the one in the api_url string, or the app's requests miss this
		// server.
		server = Server.start(8090);
		// The app's statics outlive a test in Robolectric's sandbox: nobody is logged in at the start.
		Common.init(RuntimeEnvironment.getApplication());
		Common.removeValue(Common.USER_MODEL);
	}

	@After
	public void stopServer() {
		// Frees the port for the next test's server.
		server.stop();
	}

	/** Logs in as LoadingActivity does with a stored phone. */
	public static ClienUser login(String phone) {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes at once, so the phone is stored before the login request reads it.
		Constant.getShareEditor(app).putString(Common.USER_PHONE, phone).commit();
		return Common.clientUserRegisterOrLogin(app.getString(R.string.http_client_login), phone);
	}

	/** Runs the main looper until the condition holds (at most about ten seconds). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// 500 rounds with a 20 ms pause make about ten seconds, plus the idles and checks.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// A null answer counts as not yet.
			if (Boolean.TRUE.equals(condition.call()))
				return;
			Thread.sleep(20);
		}
		assertTrue("timed out waiting for " + what, false);
	}
}
