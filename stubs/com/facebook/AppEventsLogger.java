// Stand-in for the Facebook SDK 3 com.facebook.AppEventsLogger: keeps (in events) and logs every app event
// it is given; each event is a Bundle of its parameters plus "_eventName" (and "_appId" when known).
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

	public static final List<Bundle> events = Collections.synchronizedList(new ArrayList<Bundle>());

	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public static void activateApp(Context context, String applicationId) {
		keep("fb_mobile_activate_app", applicationId, null);
	}

	public static void deactivateApp(Context context, String applicationId) {
		keep("fb_mobile_deactivate_app", applicationId, null);
	}

	public void logEvent(String eventName, Bundle parameters) {
		keep(eventName, null, parameters);
	}

	private static void keep(String eventName, String applicationId, Bundle parameters) {
		Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
		event.putString("_eventName", eventName);
		if (applicationId != null) {
			event.putString("_appId", applicationId);
		}
		events.add(event);
		Log.i("AppEventsLogger", "event " + event);
	}
}
