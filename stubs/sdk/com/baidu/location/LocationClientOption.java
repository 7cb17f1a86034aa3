// Stand-in for the Baidu location SDK's LocationClientOption: how a LocationClient reports. Only the scan span
// changes what the stand-in does; the fix is handed over as given, so the other choices have nothing to pick.
package com.baidu.location;

public class LocationClientOption {
	int mScanSpan;

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void disableCache(boolean disable) {
	}

	public void setPoiNumber(int number) {
	}

	public void setPoiDistance(float distance) {
	}

	public void setPoiExtraInfo(boolean extraInfo) {
	}
}
