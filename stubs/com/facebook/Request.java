// Stand-in for the Facebook SDK 3 com.facebook.Request: the "me" request answers, on the main thread, with
// the user the session was opened for, or with no user when the session is not open.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session mSession;
	private final GraphUserCallback mCallback;

	private Request(Session session, GraphUserCallback callback) {
		mSession = session;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String token = mSession.getAccessToken();
				if (mSession.isOpened() && token != null && token.equals(Session.sUserToken)) {
					final String id = Session.sUserId, name = Session.sUserName;
					mCallback.onCompleted(new GraphUser() {
						public String getId() {
							return id;
						}

						public String getName() {
							return name;
						}

						public String getUsername() {
							return null; // Graph API 2.0 no longer gives user names
						}
					}, new Response());
				} else {
					mCallback.onCompleted(null, new Response());
				}
			}
		});
	}
}
