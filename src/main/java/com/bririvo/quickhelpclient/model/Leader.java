/*
 * Plain record pairing a course image address with a course id.
 */
package com.bririvo.quickhelpclient.model;

public class Leader {
	public String courseImg;
	public int courseID;

	public Leader() {

	}

}
