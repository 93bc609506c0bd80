/*
 * Name and password pair, both starting as empty strings rather than null; UserHistory extends it.
 */
package com.taldatec.sdk.platform;

/**
 * 历史登录用户
 */
public class UserBean {

	private String username = "";
	private String password = "";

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
}
