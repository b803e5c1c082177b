/*
 * Holds one account a user can switch to: a selected flag, account, user id, name, phone number,
 * and school id and name, all strings that start empty and are stored without checks.
 */
package com.norbemex.wisdom.teaching.message.info;

/** 可切换账号的一行. */
public class UserAccountSwitchInfo {
	/**
	 * The selection marker is text; an unset row reads as empty, and nothing here stops several
	 * rows from being marked selected at once.
	 */
	private String selected = "";
	private String userAccount = "";
	private String userId = "";
	private String userName = "";
	private String userPhoneNumber = "";
	private String userSchoolId = "";
	private String userSchoolName = "";

	public UserAccountSwitchInfo() {
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserPhoneNumber(String userPhoneNumber) {
		this.userPhoneNumber = userPhoneNumber;
	}

	public void setUserSchoolId(String userSchoolId) {
		this.userSchoolId = userSchoolId;
	}

	public void setUserSchoolName(String userSchoolName) {
		this.userSchoolName = userSchoolName;
	}
}
