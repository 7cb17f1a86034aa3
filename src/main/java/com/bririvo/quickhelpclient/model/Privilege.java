/*
 * Privilege record whose constructor sets the id, title, image and edit time; the number, content,
 * address and start and end times keep their defaults until assigned.
 */
package com.bririvo.quickhelpclient.model;

public class Privilege {

	public Privilege(int privilegeID, String privilegeTitle, String img, String edtTime) {
		super();
		this.privilegeID = privilegeID;
		this.privilegeTitle = privilegeTitle;
		Img = img;
		this.edtTime = edtTime;
	}

	public int privilegeID;
	public int PrivilegeNumber;

	public String privilegeTitle;
	public String privilegeContent;
	public String privateAddress;

	public String Img;
	public String privateStartTime;
	public String privateEndTime;
	
	public String edtTime;//edt_time
}
