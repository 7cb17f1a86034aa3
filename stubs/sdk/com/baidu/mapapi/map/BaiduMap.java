// Stand-in for the Baidu map SDK's BaiduMap: nothing is drawn; it keeps the map status, my-location data
// and configuration and the overlays the app hands it, and shows them through getters for tests.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private MapStatus mStatus = new MapStatus.Builder().build();
	private MyLocationData mLocationData;
	private MyLocationConfiguration mLocationConfig;
	private boolean mMyLocationEnabled;
	private final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();

	BaiduMap() {
	}

	public void setMapStatus(MapStatusUpdate update) {
		mStatus = update.apply(mStatus);
	}

	// No animation without a renderer: the status is set at once.
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
	}

	public MyLocationData getLocationData() {
		return mLocationData;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
		mLocationConfig = config;
	}

	public MyLocationConfiguration getLocationConfigeration() {
		return mLocationConfig;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void addOverlay(OverlayOptions options) {
		mOverlays.add(options);
	}

	/** What addOverlay was given since the last clear(), in order. */
	public List<OverlayOptions> getOverlays() {
		return mOverlays;
	}

	public void clear() {
		mOverlays.clear();
	}

	// The stand-in never shows an info window, so there is none to hide.
	public void hideInfoWindow() {
	}
}
