/*
 * Address entry for a province that, unlike City, District and ClientAddress, keeps a selected
 * flag; changeSelectedStatus flips it, starting from false.
 */
package com.bririvo.quickhelpclient.model;

public class Province implements InterfaceAddress {
	public static final int LOCAL_TYPE_PROVINCE = 1;
	public static final int LOCAL_TYPE_CITY = 2;
	public static final int LOCAL_TYPE_DISTRICT = 3;

	public Province(String provinceName) {
		this.ProvinceName = provinceName;
	}

	public int ProvinceID = 0;
	public String ProvinceName;
	public int OpenStatus;
	private boolean mBlnSelectedStatus = false;

	@Override
	public String getAddress() {
		return ProvinceName;
	}

	@Override
	public void changeSelectedStatus() {
		mBlnSelectedStatus = !mBlnSelectedStatus;
	}

	@Override
	public boolean getSelecteStatus() {
		return mBlnSelectedStatus;
	}
}
