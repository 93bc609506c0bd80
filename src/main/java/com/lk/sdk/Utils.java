/*
 * Supplies a device id: the system ANDROID_ID when it is non-empty, otherwise a random UUID
 * generated once and kept in preferences.
 */
package com.lk.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class Utils {

	/**
	 * 设备ID：ANDROID_ID，为空时使用保存在 lk_sdk_configuration 中的 UUID
	 */
	public static String id(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences("lk_sdk_configuration", Context.MODE_PRIVATE);
		id = sp.getString("deviceId", "");
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so later calls read back this same UUID instead of
			// making a new one.
			sp.edit().putString("deviceId", id).commit();
		}
		return id;
	}
}
