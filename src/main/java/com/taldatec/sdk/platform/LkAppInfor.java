/*
 * Process-wide holder for the game id and key, filled by the setters or, for values still empty,
 * from meta-data in init.
 */
package com.taldatec.sdk.platform;

import android.app.Activity;
import android.text.TextUtils;

import com.taldatec.sdk.util.PublicToolUtil;

/**
 * 游戏信息：游戏ID与游戏Key
 */
public class LkAppInfor {

	private static LkAppInfor mInstance = new LkAppInfor();

	private String mAppId = "";
	private String mAppKey = "";

	public static LkAppInfor getInstance() {
		return mInstance;
	}

	/**
	 * 游戏ID或Key为空时从 meta-data 读取
	 */
	public void init(Activity activity) {
		// Only empty values are read from meta-data, so anything set earlier through the setters
		// is kept; Crypto reads the key from here as well.
		if (TextUtils.isEmpty(mAppId)) {
			mAppId = PublicToolUtil.getMeteDataByKey(activity, "TALDATEC_APPID");
		}
		if (TextUtils.isEmpty(mAppKey)) {
			mAppKey = PublicToolUtil.getMeteDataByKey(activity, "TALDATEC_APPKEY");
		}
	}

	public String getmAppId() {
		return mAppId;
	}

	public void setmAppId(String appId) {
		mAppId = appId;
	}

	public String getmAppKey() {
		return mAppKey;
	}

	public void setmAppKey(String appKey) {
		mAppKey = appKey;
	}
}
