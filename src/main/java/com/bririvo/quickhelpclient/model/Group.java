/*
 * Title row for a grouped list; its type is always GROUP_TYPE_TITLE and its title is the group
 * name.
 */
package com.bririvo.quickhelpclient.model;

public class Group implements InterfaceGroup {
	public String groupName;

	public Group(String name) {
		this.groupName = name;
	}

	@Override
	public int getType() {
		return GROUP_TYPE_TITLE;
	}

	@Override
	public String getTitle() {
		return groupName;
	}
}
