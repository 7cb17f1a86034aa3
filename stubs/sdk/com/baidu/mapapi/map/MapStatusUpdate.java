// Stand-in for the Baidu map SDK's MapStatusUpdate: a change to the map status: a new centre, a new zoom, or both.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	private final LatLng mTarget;
	private final Float mZoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	/** The status after this change; what the change leaves out is kept from the current one. */
	MapStatus apply(MapStatus current) {
		return new MapStatus(mTarget != null ? mTarget : current.target, mZoom != null ? mZoom : current.zoom);
	}
}
