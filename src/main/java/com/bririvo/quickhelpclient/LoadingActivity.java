/*
 * Startup work runs on one background thread in a fixed order: a saved phone number triggers login
 * first, then the "isFist" preference decides whether guide data is fetched and stored through
 * Common before the next screen is chosen. The thread itself starts the next activity and finishes
 * this one.
 */
package com.bririvo.quickhelpclient;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.bririvo.quickhelpclient.model.Leader;
import com.bririvo.quickhelpclient.util.Constant;
import com.baidu.android.pushservice.PushManager;
import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilJson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Splash screen that starts push, runs login and the first-launch request off the main thread,
 * then replaces itself with MainFragmentActivity (with the guide pages first on the first launch).
 */
public class LoadingActivity extends AbstractActivity {
	private long mIntSleeptime = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_main);
		Common.init(this);
		PushManager.startWork(getApplicationContext(), 0,
				getString(R.string.api_key));
		new Thread(new Runnable() {
			@Override
			public void run() {
				login();
				Intent main = new Intent(LoadingActivity.this,
						MainFragmentActivity.class);
				// The flag defaults to true, so a fresh install takes this branch once; it is
				// written as false right after, so later launches skip the guide.
				if (Constant.getShare(LoadingActivity.this).getBoolean(
						"isFist", true)) {
					HttpKit leader = HttpKit.get(getString(R.string.http_leader));
					try {
						// The parsed list is handed over through Common before LeaderActivity
						// starts; a failed request or parse stores nothing and the guide still
						// opens.
						Common.putValue(UtilJson.getArrayModel(leader.requestService(),
								new TypeToken<List<Leader>>() {}.getType()));
					} catch (Exception e) {
					}
					main.setClass(LoadingActivity.this, LeaderActivity.class);
					Constant.getShareEditor(LoadingActivity.this)
							.putBoolean("isFist", false).commit();
				}
				// finish() removes the splash from the back stack, so Back from the next screen
				// does not return here.
				startActivity(main);
				finish();
			}
		}).start();
	}

	private void login() {
		SharedPreferences share = Constant.getShare(this);
		String userPhone = share.getString(Common.USER_PHONE, null);
		// Without a saved phone number no login request is made.
		if (userPhone != null)
			Common.clientUserRegisterOrLogin(
					getString(R.string.http_client_login), userPhone);
	}
}
