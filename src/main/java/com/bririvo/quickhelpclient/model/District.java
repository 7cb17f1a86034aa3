/*
 * Address entry for a town with its city id, open status and coordinates; it gives TownName as its
 * address and is never selected.
 */
package com.bririvo.quickhelpclient.model;

public class District implements InterfaceAddress {
	public int TownID = 0;
	public String TownName;
	public int CityId;
	public int OpenStatus;
public int langs;
public double lat;
public	double Lon;
	@Override
	public String getAddress() {
		return TownName;
	}

	@Override
	public void changeSelectedStatus() {
	}

	@Override
	public boolean getSelecteStatus() {
		return false;
	}
}
