// Stand-in for the Baidu map SDK's MyLocationData: the user's position as the map's location layer shows it.
package com.baidu.mapapi.map;

public class MyLocationData {
	public final double latitude;
	public final double longitude;
	public final float direction;
	public final float accuracy;

	MyLocationData(double latitude, double longitude, float direction, float accuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.direction = direction;
		this.accuracy = accuracy;
	}

	public static class Builder {
		private double mLatitude;
		private double mLongitude;
		private float mDirection;
		private float mAccuracy;

		public Builder latitude(double latitude) {
			mLatitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			mLongitude = longitude;
			return this;
		}

		public Builder direction(float direction) {
			mDirection = direction;
			return this;
		}

		public Builder accuracy(float accuracy) {
			mAccuracy = accuracy;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(mLatitude, mLongitude, mDirection, mAccuracy);
		}
	}
}
