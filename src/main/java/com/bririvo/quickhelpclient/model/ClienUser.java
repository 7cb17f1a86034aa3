/*
 * Client user record with name, phone, a merchant code named by the CLIENT_TYPE constants, a
 * default address string and a list of saved addresses.
 */
package com.bririvo.quickhelpclient.model;

import java.util.List;

public class ClienUser {
	public ClienUser(String clientName, String clientPhone, int isMerchant) {
		super();
		this.clientName = clientName;
		this.clientPhone = clientPhone;
		IsMerchant = isMerchant;
	}

	public static final int CLIENT_TYPE_USER = 1;//普通
	public static final int CLIENT_TYPE_MERCHANT = 2;//诚意
	public String clientID;
	public String clientName;
	public String clientPhone;
	public String default_address;
	public int IsMerchant;
	public List<ClientAddress> addressList;
}
