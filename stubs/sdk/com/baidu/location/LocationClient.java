// Stand-in for the Baidu location SDK's LocationClient: the device's position source. While started it posts
// to its listeners, on the main looper, the fix a test gives (setFix) or else the setting
// "location.fix" = "lat,lng,province,city,district" (system property); once on start and on each
// requestLocation, then every scan span when that is 1000 ms or more. With no fix given it reports nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static BDLocation sFix;

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mScan = new Runnable() {
		@Override
		public void run() {
			deliver();
			if (mOption.mScanSpan >= 1000)
				mHandler.postDelayed(this, mOption.mScanSpan);
		}
	};

	/** The fix every client reports from now on; null goes back to the setting. */
	public static void setFix(BDLocation fix) {
		sFix = fix;
	}

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mScan);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void requestLocation() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				deliver();
			}
		});
	}

	private void deliver() {
		BDLocation fix = currentFix();
		if (!mStarted || fix == null)
			return;
		// A copy, since a listener may unregister itself while it is told.
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners))
			listener.onReceiveLocation(fix);
	}

	private static BDLocation currentFix() {
		if (sFix != null)
			return sFix;
		String setting = System.getProperty("location.fix");
		if (setting == null)
			return null;
		String[] p = setting.split(",");
		return new BDLocation(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()),
				p.length > 2 ? p[2].trim() : null, p.length > 3 ? p[3].trim() : null, p.length > 4 ? p[4].trim() : null);
	}
}
