// Stand-in for the Facebook SDK 3 com.facebook.UiLifecycleHelper: keeps an active Session and hangs the
// activity's StatusCallback on it while the activity is resumed; tracks a presented share dialog.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	private final Session.StatusCallback mCallback;
	private FacebookDialog.PendingCall mPendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		mCallback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session());
		}
	}

	public void onResume() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.addCallback(mCallback);
		}
	}

	public void onPause() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(mCallback);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPendingCall != null && mPendingCall.getRequestCode() == requestCode) {
			mPendingCall = null;
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		// the stand-in session lives in memory for the whole process: nothing to save
	}

	public void onDestroy() {
		mPendingCall = null;
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		mPendingCall = pendingCall;
	}
}
