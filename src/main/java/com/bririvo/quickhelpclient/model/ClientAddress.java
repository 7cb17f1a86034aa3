/*
 * Address entry wrapping one address string; it is never selected and ignores toggling.
 */
package com.bririvo.quickhelpclient.model;

public class ClientAddress implements InterfaceAddress {

	public static final int ADDRESS_TYPE_DEFAULT = 1;
	public int addressID;
	public String address;
	public int isDefault;

	public ClientAddress(String address) {
		super();
		this.address = address;
	}

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public void changeSelectedStatus() {
	}

	@Override
	public boolean getSelecteStatus() {
		return false;
	}

	/**
	 * Hash and equality depend only on the address text, so entries with different addressID or
	 * isDefault but the same text are equal; a null address hashes to 31 and equals another null
	 * address.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ClientAddress other = (ClientAddress) obj;
		if (address == null) {
			if (other.address != null)
				return false;
		} else if (!address.equals(other.address))
			return false;
		return true;
	}

}
