/*
 * Order model that reports the subscribe group type and uses skillName as its title. getStatusStr
 * maps StatusType codes 1 to 11 to labels: 8 and 9 share a label, and any other code gives an
 * empty string. Identity rests on subscribeID alone, with hashCode and equals agreeing on it.
 */
package com.bririvo.quickhelpclient.model;

/**
 * 预约订单。两个订单相等当且仅当 subscribeID 相同（订单列表靠它删除/查找）。
 */
public class Subscribe implements InterfaceGroup {

	public int subscribeID;
	/** 订单状态，见 getStatusStr */
	public int StatusType;
	/** 3 为商家预约 */
	public int subscribeType;
	public String describe;
	/** 发布人电话 */
	public String publishUserId;
	public String Address;
	/** 服务期间异常 */
	public String UnusualDesrible;
	/** 最高报价 / 代收金额 */
	public float price;
	public String skillName;
	/** 处理时间 */
	public String EndTime;
	/** 录音秒数 */
	public int Recordingtime;
	/** 录音文件路径 */
	public String recording;
	public String SubscribeImg1;
	public String SubscribeImg2;
	public String SubscribeImg3;
	/** 接单师傅电话 */
	public String Masterphone;
	public String username;
	public String clientName;
	public String publishTime;

	public Subscribe() {
	}

	/**
	 * Builds a lookup key: because equals uses only the id, new Subscribe(5) matches any stored
	 * order whose subscribeID is 5.
	 */
	public Subscribe(int id) {
		this.subscribeID = id;
	}

	@Override
	public int getType() {
		return GROUP_TYPE_SUBSCRIBE;
	}

	@Override
	public String getTitle() {
		return skillName;
	}

	/**
	 * 状态的文字
	 */
	public String getStatusStr() {
		switch (StatusType) {
		case 1:
			return "已发布";
		case 2:
			return "师傅已响应";
		case 3:
			return "已查看电话";
		case 4:
			return "已选择师傅";
		case 5:
			return "服务中";
		case 6:
			return "已完成";
		case 7:
			return "未验收";
		case 8:
		case 9:
			return "已结束";
		case 10:
			return "已付款";
		case 11:
			return "已取消";
		default:
			return "";
		}
	}

	@Override
	public int hashCode() {
		// For example, id 12 hashes to 43; equal ids always give equal hashes.
		return 31 + subscribeID;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Comparing getClass means a subclass instance never equals a Subscribe with the same id.
		if (obj == null || getClass() != obj.getClass())
			return false;
		return subscribeID == ((Subscribe) obj).subscribeID;
	}
}
