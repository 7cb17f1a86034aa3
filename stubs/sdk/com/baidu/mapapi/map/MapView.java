// Stand-in for the Baidu map SDK's MapView: a renderer that is not rebuilt. Its children stand where the
// real one keeps them (0 the map surface, 1 the logo, 2 the zoom controls); its BaiduMap keeps what the
// app hands it so a test can see it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {
	private final BaiduMap mMap = new BaiduMap();

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(new View(context));
		addView(new View(context));
		addView(new ZoomControls(context));
	}

	public BaiduMap getMap() {
		return mMap;
	}

	// Nothing is drawn, so the life-cycle calls have nothing to pause, resume or free.
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
