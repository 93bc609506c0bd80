/*
 * Login-history row: the UserBean name and password plus last login time, a status value and a
 * visitor flag, all zero until set; DBManager fills each field from its matching column.
 */
package com.taldatec.sdk.db;

import com.taldatec.sdk.platform.UserBean;

/**
 * 登录历史记录（密码为 Base64.encodeObject 后的密码，不保存时为 ""）
 */
public class UserHistory extends UserBean {

	private long lastLoginTime = 0;
	private int status = 0;
	// 1 游客，0 正式账号
	private int vistor = 0;

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getVistor() {
		return vistor;
	}

	public void setVistor(int vistor) {
		this.vistor = vistor;
	}
}
