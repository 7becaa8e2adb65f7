/*
 * Name and phone of a person in charge or a contact; a plain bean whose two strings stay null
 * until they are set.
 */
package com.jx.bean;

/**
 * 负责人/联系人
 */
public class Leader {
	private String leaderName;
	private String leaderPhone;

	public String getLeaderName() {
		return leaderName;
	}

	public void setLeaderName(String leaderName) {
		this.leaderName = leaderName;
	}

	public String getLeaderPhone() {
		return leaderPhone;
	}

	public void setLeaderPhone(String leaderPhone) {
		this.leaderPhone = leaderPhone;
	}
}
