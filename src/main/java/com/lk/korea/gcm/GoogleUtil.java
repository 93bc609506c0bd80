/*
 * Static helpers for app preferences, manifest metadata and resources. storeRegisterId and
 * getRegisterId write and read the GCM registration id in the private "GcmPreferences" file, and
 * the store also records the app's versionCode under "appVersion". getMeteDataByKey reads a
 * manifest meta-data value as text, and getImageId resolves a drawable by name. Lookups fall back
 * to "" or 0 when nothing is found.
 */
package com.lk.korea.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GoogleUtil {

	public static final String TAG = "GOOGLE_GCM";

	public static void storeRegisterId(Activity activity, String gcmDeviceId) {
		try {
			SharedPreferences gcmPref = activity.getSharedPreferences(
					"GcmPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = gcmPref.edit();
			editor.putString("registration_id", gcmDeviceId);
			editor.putInt("appVersion", GoogleUtil.getAppVersion(activity));
			// commit writes synchronously on the calling thread, which in registerBackground is
			// the worker thread.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getRegisterId(Activity activity) {
		String str = "";
		try {
			SharedPreferences prefs = activity.getSharedPreferences(
					"GcmPreferences", Context.MODE_PRIVATE);
			// "" means no id is stored, which KoreaGCMManager takes as a cue to register.
			str = prefs.getString("registration_id", "");
		} catch (Exception e) {

		}
		return str;
	}

	private static int getAppVersion(Activity context) {
		int version = 0;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// 0 if the package lookup failed.
		return version;
	}

	public static String getMeteDataByKey(Context mContext, String key) {
		ApplicationInfo appInfo;
		try {
			appInfo = mContext
					.getApplicationContext()
					.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			// With no meta-data block, or no entry for the key, the method falls through to "".
			if (appInfo.metaData != null) {
				Object obj = appInfo.metaData.get(key);
				if (obj != null) {
					// Entries can be of any type, such as a number, and toString turns each into
					// text.
					String valueStr = obj.toString();
					// Strip the "<a>" prefix from the stored value
					if (valueStr.startsWith("<a>")) {
						valueStr = valueStr.substring(3);
					}
					return valueStr;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static int getImageId(Context mContext, String name) {
		int num = 0;
		try {
			// getIdentifier returns 0 when no drawable has that name.
			num = mContext.getResources().getIdentifier(name, "drawable",
					mContext.getPackageName());
		} catch (Exception e) {

		}
		return num;
	}
}
