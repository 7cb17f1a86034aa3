/*
 * Address entry for a city that implements InterfaceAddress by giving CityName as its address; it
 * is never selected and ignores toggling.
 */
package com.bririvo.quickhelpclient.model;

public class City implements InterfaceAddress {

	public static final int OPEN_STATUS_OPEN = 1;

	public City(String cityName) {
		this.CityName = cityName;
	}

	public int CityID = 0;
	public String CityName;
	public int OpenStatus;

	@Override
	public String getAddress() {
		return CityName;
	}

	@Override
	public void changeSelectedStatus() {

	}

	@Override
	public boolean getSelecteStatus() {
		return false;
	}

}
