/*
 * Skill record of id and name; the one-argument constructor sets only the name.
 */
package com.bririvo.quickhelpclient.model;

public class Skill {

	public int skillID;// 标识
	public String skillName;// 名字

	public Skill() {
	}

	public Skill(String skillName) {
		this.skillName = skillName;
	}

}
