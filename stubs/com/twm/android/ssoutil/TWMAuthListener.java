/*
 * Stand-in for Taiwan Mobile's SSO listener: told the outcome of TWMAuth.getLoginData.
 */
package com.twm.android.ssoutil;

public interface TWMAuthListener {
	void onComplete(LoginData logindata);

	void onError(int error_type, String error_description, Throwable t);

	void onLogout(int ret_code);
}
