/*
 * Plain data for one news item; TrendsFragment sends TrendsID to mark the item read.
 */
package com.bririvo.quickhelpclient.model;

/**
 * 生活动态
 */
public class Trends {
	public int TrendsID;
	public String TrendsTitle;
	public String TrendsContent;
	/** 最后编辑时间 */
	public String lastedtTime;
}
