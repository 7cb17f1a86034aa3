/*
 * Advertisement record holding a picture address, an identifier, an identity, a type code matched
 * against the ADV_TYPE constants, a title, content, curl and up_time.
 */
package com.bririvo.quickhelpclient.model;

public class Advertisement {
	//t_type
	//分别用1，2，3代表
	public static final int ADV_TYPE_PRIVILEGE = 1; // 特权
	public static final int ADV_TYPE_COMM = 2; // 通用广告
	public static final int ADV_TYPE_URL = 3;//广告地址


	public static final int ADV_TYPE_shouye = 888; // 首页广告
	
	public String pic_url;//广告图片地址
	public String user_id;//广告标识
	public int identity;//身份
	public int  t_type;
	public String title;
	public String content;
	
	public String curl;
	public String up_time;
}
