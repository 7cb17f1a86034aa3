/*
 * Map marker record for a master: coordinates, name, head image, id and type code.
 */
package com.bririvo.quickhelpclient.model;

public class MasterPoint {
	public double lng;
	public double lat;
	public String masterName;
	public String head_portrait;
	public int masterID;
	public int masterType;
}
