/*
 * Master profile record plus static helpers that turn a master's points into a level badge
 * drawable and turn a type code into a color resource or a bracketed label.
 */
package com.bririvo.quickhelpclient.model;

import com.bririvo.quickhelpclient.R;

import java.util.HashMap;

public class MasterDetail {
	public String masterName;
	public String masterPhone;
	public int masterType;
	public String masterPass;
	public String head_portrait;
	public int Integral;
	public String Skill1;
    public String Skill2;
    public String Skill3;
	
	private final static int MASTER_IMG_V2 = 500;
	private final static int MASTER_IMG_V3 = 5000;
	private final static int MASTER_IMG_V4 = 20000;
	private final static int MASTER_IMG_V5 = 50000;
    public String Skillcount;
    public HashMap<Integer, String> skill;
	
	/**
	 * Thresholds are exclusive: points above 50000 give level 5, above 20000 level 4, above 5000
	 * level 3, above 500 level 2, and anything else level 1, so 5000 gives level 2 and 5001 gives
	 * level 3.
	 */
	public static int getMasterTypeImg(int integral){
		int img = 0;
		if(integral>MASTER_IMG_V5){
			img = R.drawable.icon_vip_5;
		}else if(integral>MASTER_IMG_V4){
			img = R.drawable.icon_vip_4;
		}else if(integral>MASTER_IMG_V3){
			img = R.drawable.icon_vip_3;
		}else if(integral>MASTER_IMG_V2){
			img = R.drawable.icon_vip_2;
		}else{
			img = R.drawable.icon_vip_1;
		}
		return img;
	}
	
	/**
	 * Unknown codes, such as 0, fall through to the common-master color.
	 */
	public static int getMasterTypeColor(int masterType){
		int masterColor = 0;
		switch (masterType) {
		case Master.MASTER_TYPE_APPROVE:
			masterColor = R.color.color_master_approve;
			break;

		case Master.MASTER_TYPE_DISPUTE:
			masterColor = R.color.color_master_dispute;
			break;

		case Master.MASTER_TYPE_START:
			masterColor = R.color.color_master_start;
			break;
		case Master.MASTER_TYPE_COMMON:
		default:
			masterColor = R.color.color_master_common;
			break;
		}
		return masterColor;
	}
	
	/**
	 * Any code other than 2, 3 or 4 keeps the common-master label set at the start.
	 */
	public static String getMasterType(int masterType){
		String stringType = "(普通师傅)";
		switch (masterType) {
		case Master.MASTER_TYPE_APPROVE:
			stringType = "(认证师傅)";
			break;

		case Master.MASTER_TYPE_DISPUTE:
			stringType = "(纠纷师傅)";
			break;

		case Master.MASTER_TYPE_START:
			stringType = "(明星师傅)";
			break;

		default:
			break;
		}
		return stringType;
	}
	
}
