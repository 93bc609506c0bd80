/*
 * Unity host activity that forces the resource locale, reports Facebook app activation on resume
 * and pause, and forwards activity results to the Google Play payment handler. The locale comes
 * from the "locale" key in assets/property.cfg and falls back to Korean, and it is applied again
 * on every configuration change.
 */
package com.lk.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cm.update.UnityPlayerNativeActivity;
import com.facebook.AppEventsLogger;
import com.taldatec.sdk.googleplay.pay.GooglePayMain;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

@TargetApi(9)
public class MainActivity extends UnityPlayerNativeActivity {

	private String TAG = "lk_sdk";
	
	@SuppressLint("NewApi")
	private void changeLocale() {
		Properties property = new Properties();
		String locale = null;
		try {
			InputStream in = this.getAssets().open("property.cfg");
			property.load(in);
			in.close();
			locale = property.getProperty("locale");
			Log.d(TAG, "read property.cfg, locale=" + locale);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "changeLocale:" + e.getMessage());
		}
		Configuration config = getResources().getConfiguration();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Configuration newConfiguration = new Configuration(config);
		if (!TextUtils.isEmpty(locale)) {
			newConfiguration.locale = new Locale(locale);
		} else {
			newConfiguration.locale = Locale.KOREAN;// 设置成韩语
		}
		// 获得res资源对象
		Resources resources = getResources();
		resources.updateConfiguration(newConfiguration, dm);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		changeLocale();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The Facebook app id comes from manifest meta-data; any exception here is printed and
			// swallowed, so resuming continues.
			String id = PlatformState.getMeteDataByKey(this, "com.facebook.sdk.ApplicationId");
			Log.i(TAG, "facebook_id:" + id);
			AppEventsLogger.activateApp(this, id);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			String id = PlatformState.getMeteDataByKey(this, "com.facebook.sdk.ApplicationId");
			Log.i(TAG, "facebook_id:" + id);
			AppEventsLogger.deactivateApp(this, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the forced locale, since a system change such as a new device language would
		// otherwise replace it.
		changeLocale();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("google", "onActivityResult:"+requestCode+", "+resultCode+", "+data);	
		// Every result is handed to GooglePayMain, whatever its request code.
		GooglePayMain.getInstance().onActivityResult(
				requestCode, resultCode, data);
	}
}
