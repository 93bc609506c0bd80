package com.taldatec.sdk.playfun.ui;

/**
 * google登陸所需的OAuth授權範圍
 */
public class AuthUtil {

	// GoogleAuthUtil.getToken 取 token 用的範圍，和 PlusClient 的 plus.login 一致
	public static final String SCOPE_STRING = "oauth2:https://www.googleapis.com/auth/plus.login";
}
