/*
 * Contract for grouped list items whose getType returns one of two codes, used as adapter view
 * types.
 */
package com.bririvo.quickhelpclient.model;

public interface InterfaceGroup {
	public static final int GROUP_TYPE_TITLE = 0;
	public static final int GROUP_TYPE_SUBSCRIBE = 1;

	public int getType();

	public String getTitle();
}
