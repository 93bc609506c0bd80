// Stand-in for Google Play services com.google.android.gms.auth.GoogleAuthUtil: hands out the auth token
// that the device's AccountManager holds for a "com.google" account and scope; throws when there is none.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, GoogleAuthException {
		AccountManager accountManager = AccountManager.get(context);
		for (Account account : accountManager.getAccountsByType("com.google")) {
			if (account.name.equals(accountName)) {
				String token = accountManager.peekAuthToken(account, scope);
				if (token == null) {
					throw new GoogleAuthException("NeedPermission");
				}
				return token;
			}
		}
		throw new GoogleAuthException("BadUsername");
	}
}
