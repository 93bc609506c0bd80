/*
 * Stand-in for Taiwan Mobile's SSO login data: the answer of a sign-in, retCode "0" signed in, with
 * the user's uid.
 */
package com.twm.android.ssoutil;

public class LoginData {
	private String mRetCode;
	private String mUid;

	public LoginData(String retCode, String uid) {
		mRetCode = retCode;
		mUid = uid;
	}

	public String getRetCode() {
		return mRetCode;
	}

	public String getUid() {
		return mUid;
	}
}
