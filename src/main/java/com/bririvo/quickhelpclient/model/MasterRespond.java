/*
 * A master's response to an order, with ratings, offered price and time, points, profile details,
 * skills and an isChoice flag.
 */
package com.bririvo.quickhelpclient.model;

import java.util.List;

public class MasterRespond {
	public int ForestallID;
	public double serverPleased;
	public double serverPrice;
	public double serverOntime;
	public double MakePrice;
	public String MakeTime;
	public int Integral;
	public int masterID;
	public String head_portrait;
	public String masterName;
	public String masterPhone;
	public int masterType;
	public boolean isChoice = false;
//点击时变化;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ForestallID;
		return result;
	}

	/**
	 * Two responses are equal when ForestallID matches, whatever their other fields or isChoice
	 * are, which keeps equality consistent with a hash of 31 + ForestallID.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MasterRespond other = (MasterRespond) obj;
		if (ForestallID != other.ForestallID)
			return false;
		return true;
	}
	public List<Skill> skilllist;
}
