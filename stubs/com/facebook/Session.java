// Stand-in for the Facebook SDK 3 com.facebook.Session: opens only for the Facebook user a run or test
// has put there (setTestUser); with nobody there the login fails and the session closes. State changes
// reach the StatusCallbacks on the main thread, as the real SDK posts them.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback mCallback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}

	// 登入在 Facebook 上的使用者（由執行或測試放入）
	static String sUserId, sUserName, sUserToken;
	private static Session sActiveSession;

	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private SessionState mState = SessionState.CREATED;
	private String mAccessToken;

	/** Puts a Facebook user there (id, name, access token); a null id removes it. */
	public static void setTestUser(String id, String name, String token) {
		sUserId = id;
		sUserName = name;
		sUserToken = token;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session();
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public void openForRead(OpenRequest request) {
		addCallback(request.mCallback);
		if (sUserId != null) {
			mAccessToken = sUserToken;
			postState(SessionState.OPENED, null);
		} else {
			postState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in attempt failed: no Facebook user"));
		}
	}

	public void closeAndClearTokenInformation() {
		mAccessToken = null;
		if (!mState.isClosed()) {
			postState(SessionState.CLOSED, null);
		}
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	public boolean isClosed() {
		return mState.isClosed();
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	void addCallback(StatusCallback callback) {
		synchronized (mCallbacks) {
			if (callback != null && !mCallbacks.contains(callback)) {
				mCallbacks.add(callback);
			}
		}
	}

	void removeCallback(StatusCallback callback) {
		synchronized (mCallbacks) {
			mCallbacks.remove(callback);
		}
	}

	private void postState(final SessionState state, final Exception exception) {
		mState = state;
		mHandler.post(new Runnable() {
			public void run() {
				List<StatusCallback> callbacks;
				synchronized (mCallbacks) {
					callbacks = new ArrayList<StatusCallback>(mCallbacks);
				}
				for (StatusCallback callback : callbacks) {
					callback.call(Session.this, state, exception);
				}
			}
		});
	}
}
