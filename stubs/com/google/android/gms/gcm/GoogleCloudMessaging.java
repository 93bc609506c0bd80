/*
 * Stand-in for Google Play services' GoogleCloudMessaging (GCM client): register gives this app a new
 * registration id while the device has a network and a sender id is given, else fails with
 * "SERVICE_NOT_AVAILABLE" like the real client; getMessageType reads the type of a received push.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/** Blocking; a new id on each call, as after an app update. */
	public String register(String... senderIds) throws IOException {
		NetworkInfo info = ((ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected() || senderIds.length == 0
				|| TextUtils.isEmpty(senderIds[0])) {
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		return "APA91b" + UUID.randomUUID().toString().replace("-", "");
	}

	/** null for an intent that is not a GCM push; a push without message_type is a plain message. */
	public String getMessageType(Intent intent) {
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
