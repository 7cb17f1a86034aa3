// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: only named by the listener; the app asks no reverse look-ups.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
