/*
 * Static helpers for config and meta-data lookup, input checks and device state; none keep state
 * between calls.
 */
package com.taldatec.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.lk.sdk.BasePlatformState;

import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * 公共工具类
 */
public class PublicToolUtil {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/**
	 * 读取 assets/property.cfg 中的配置，没有时返回 ""
	 */
	public static String getPropertiesURL(Context context, String key) {
		Properties property = new Properties();
		// A missing or unreadable file leaves the properties empty, so every key yields "".
		try {
			InputStream in = context.getAssets().open("property.cfg");
			property.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Values are trimmed, so spaces around them in the file are dropped.
		return property.getProperty(key, "").trim();
	}

	/**
	 * 读取 meta-data
	 */
	public static String getMeteDataByKey(Context context, String key) {
		return BasePlatformState.getMeteDataByKey(context, key);
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static long getNowTime() {
		return System.currentTimeMillis();
	}

	/**
	 * 设备的 IPv4 地址，未知时返回 ""
	 */
	public static String getPhoneIp(Context context) {
		try {
			// Returns the first non-loopback IPv4 address in interface order; IPv6 addresses are
			// skipped and any exception gives "".
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 屏幕尺寸
	 */
	public static DisplayMetrics getDeviceScreen(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
