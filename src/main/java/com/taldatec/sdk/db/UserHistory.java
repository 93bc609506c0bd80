package com.taldatec.sdk.db;

/**
 * 登录历史记录
 */
public class UserHistory {

	private String username = "";
	// Base64.encodeObject 后的密码，不保存时为 ""
	private String password = "";
	private long lastLoginTime = 0;
	private int status = 0;
	// 1 游客，0 正式账号
	private int vistor = 0;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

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
