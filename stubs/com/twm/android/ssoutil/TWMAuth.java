/*
 * Stand-in for Taiwan Mobile's SSO (TWMAuth): getLoginData signs in the Taiwan Mobile user that a
 * run or test put in `uid` (the account on this phone); with none there the answer is retCode "1",
 * not signed in.
 */
package com.twm.android.ssoutil;

import android.content.Context;

public class TWMAuth {
	/** Taiwan Mobile user on this phone, put there by a run or a test; null = none */
	public static String uid = null;

	public TWMAuth(int timeoutSeconds) {
	}

	public void getLoginData(Context context, TWMAuthListener listener, String networkType) {
		listener.onComplete(uid == null ? new LoginData("1", null) : new LoginData("0", uid));
	}
}
