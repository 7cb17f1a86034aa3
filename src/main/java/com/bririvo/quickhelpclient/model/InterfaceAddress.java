/*
 * Contract for address-list entries: display text plus a selected flag that can be changed.
 */
package com.bririvo.quickhelpclient.model;

public interface InterfaceAddress {

	public String getAddress();
	public void changeSelectedStatus();
	public boolean getSelecteStatus();
}
