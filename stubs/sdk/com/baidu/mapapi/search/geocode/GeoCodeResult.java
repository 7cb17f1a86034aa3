// Stand-in for the Baidu map SDK's GeoCodeResult: the point found for a place, or RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	private final LatLng mLocation;

	GeoCodeResult(LatLng location) {
		mLocation = location;
		error = location != null ? ERRORNO.NO_ERROR : ERRORNO.RESULT_NOT_FOUND;
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
