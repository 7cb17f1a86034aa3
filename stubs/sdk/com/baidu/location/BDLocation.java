// Stand-in for the Baidu location SDK's BDLocation: one fix, its point and the place names it lies in.
package com.baidu.location;

public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;
	private final String mProvince;
	private final String mCity;
	private final String mDistrict;

	public BDLocation(double latitude, double longitude, String province, String city, String district) {
		mLatitude = latitude;
		mLongitude = longitude;
		mProvince = province;
		mCity = city;
		mDistrict = district;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}
}
