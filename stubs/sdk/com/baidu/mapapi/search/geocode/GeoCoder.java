// Stand-in for the Baidu map SDK's GeoCoder: the Baidu place search service is not rebuilt. It answers from a
// place-to-point table that a test fills (putPlace) or a setting gives (system property
// "geocode.<city>,<address>" = "lat,lng"); any other place is RESULT_NOT_FOUND. Like the real service it
// answers later: the result is posted to the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.Map;

public class GeoCoder {
	private static final Map<String, LatLng> PLACES = new HashMap<String, LatLng>();

	private OnGetGeoCoderResultListener mListener;
	private boolean mDestroyed;

	public static void putPlace(String city, String address, LatLng point) {
		PLACES.put(city + "," + address, point);
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		String key = option.mCity + "," + option.mAddress;
		LatLng point = PLACES.get(key);
		String setting = System.getProperty("geocode." + key);
		if (point == null && setting != null) {
			String[] p = setting.split(",");
			point = new LatLng(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()));
		}
		final GeoCodeResult result = new GeoCodeResult(point);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed && mListener != null)
					mListener.onGetGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		mDestroyed = true;
	}
}
