/*
 * Master position record built from longitude and latitude, with three rating scores, an id and
 * type codes named by the MASTER_TYPE constants.
 */
package com.bririvo.quickhelpclient.model;

public class Master {
	
	public static final int MASTER_TYPE_COMMON = 1;//普通
	public static final int MASTER_TYPE_APPROVE = 2;//认证
	public static final int MASTER_TYPE_START = 3;//明星
	public static final int MASTER_TYPE_DISPUTE = 4;//纠纷
	
	public int masterID;
	public int serverPleased;
	public int serverPrice;
	public int serverOntime;
	
	public double Lon;
	public double Lat;
	
	public Master(double lon, double lat) {
		super();
		Lon = lon;
		Lat = lat;
	}
	
}
