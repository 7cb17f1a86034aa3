/*
 * Announcement record of three strings plus an id and a gid.
 */
package com.bririvo.quickhelpclient.model;

public class PublicAnnouncement {

	public String cname,comtent,date_time;
	public int id,gid ;                 //公告ID,公告类别
}
