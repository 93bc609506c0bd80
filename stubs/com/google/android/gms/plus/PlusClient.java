// Stand-in for Google Play services com.google.android.gms.plus.PlusClient: connects only for a Google
// account that is on the device (AccountManager, type "com.google"); otherwise onConnectionFailed without
// a resolution. connect() and loadPeople answer through their callbacks on the main thread.
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.PersonBuffer;

public class PlusClient {

	public interface OnPeopleLoadedListener {
		void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken);
	}

	public static class Builder {
		private final Context mContext;
		private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
		private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;
		private String mAccountName;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
			mContext = context;
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		/**
		 * The scopes are ignored in this stub, unlike Google Play services, where they set what
		 * the client may access.
		 */
		public Builder setScopes(String... scopes) {
			return this;
		}

		public Builder setAccountName(String accountName) {
			mAccountName = accountName;
			return this;
		}

		public PlusClient build() {
			return new PlusClient(this);
		}
	}

	private final Builder mBuilder;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAccountName;
	private boolean mConnecting, mConnected;

	private PlusClient(Builder builder) {
		mBuilder = builder;
		mAccountName = builder.mAccountName;
	}

	private boolean accountOnDevice() {
		for (Account account : AccountManager.get(mBuilder.mContext).getAccountsByType("com.google")) {
			if (account.name.equals(mAccountName)) {
				return true;
			}
		}
		return false;
	}

	public void connect() {
		if (mConnecting || mConnected) {
			return;
		}
		mConnecting = true;
		mHandler.post(new Runnable() {
			public void run() {
				mConnecting = false;
				if (accountOnDevice()) {
					mConnected = true;
					mBuilder.mCallbacks.onConnected(null);
				} else {
					mBuilder.mFailedListener.onConnectionFailed(
							new ConnectionResult(ConnectionResult.INVALID_ACCOUNT, null));
				}
			}
		});
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void disconnect() {
		mConnecting = mConnected = false;
	}

	public void clearDefaultAccount() {
		mAccountName = null;
	}

	public String getAccountName() {
		return mAccountName;
	}

	/**
	 * The personIds are ignored in this stub: a connected client whose account is still on the
	 * device always gets an empty PersonBuffer, unlike Google Play services, which loads the
	 * people asked for.
	 */
	public void loadPeople(final OnPeopleLoadedListener listener, final String... personIds) {
		if (!mConnected) {
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
		}
		mHandler.post(new Runnable() {
			public void run() {
				if (accountOnDevice()) {
					listener.onPeopleLoaded(new ConnectionResult(ConnectionResult.SUCCESS, null),
							new PersonBuffer(), null);
				} else {
					listener.onPeopleLoaded(new ConnectionResult(ConnectionResult.INVALID_ACCOUNT, null), null, null);
				}
			}
		});
	}
}
