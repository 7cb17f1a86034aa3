/*
 * Record of content text, an identity code and an up_date string.
 */
package com.bririvo.quickhelpclient.model;

public class StatementDuty {
	public String content; //公告内容
	public  int identity;
	public String up_date;
}
