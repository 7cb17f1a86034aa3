/*
 * Message record whose messageType is one of the MESSAGE_TYPE codes, with read status, time,
 * sender and receiver phones, ids and up to three images.
 */
package com.bririvo.quickhelpclient.model;

public class ClientMessage {

	public static final int MESSAGE_TYPE_ADV = 8;  //广告
	public static final int MESSAGE_TYPE_ORDER_OVER_CLIENT = 6;  //订单完成
	
	public static final int MESSAGE_TYPE_MASTER_ROB = 1;  //师傅抢单
	public static final int MESSAGE_TYPE_OPEN_PHONE = 2;  //看到手机号码
	public static final int MESSAGE_TYPE_CLIENT_CHOICE_MASTER = 3;  //选择师傅（抢单领取）
	public static final int MESSAGE_TYPE_MASTER_GET = 4;  //通知师傅（接单成功）
	public static final int MESSAGE_TYPE_ORDER_OVER_MASTER = 5;  //订单完成
	
	public static final int MESSAGE_TYPE_TREND = 7;//趋势
	
	public String messageDetail;
	public int readstatus;//1已读  2未读
	public int messageType;
	public String Time;
	
	public int MessageID;
	public int RelevanceID;
	public String SendPhone;
	public String ReceivePhone;
	public String img1;
	public String img2;
	public String img3;
	
	/**
	 * Code 20 lies outside the run 1 to 8 used by the other message types.
	 */
	public static final int MESSAGE_TYPE_Cancell=20;//抢单期间取消订单发送给师傅的通知
	
}
