/*
 * Checks Facebook app events and sharing as PluginInterface and MainActivity drive them, reading
 * logged events from AppEventsLogger.events and the share intent from the shadow activity.
 */
package com.lk.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.facebook.AppEventsLogger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Facebook app events and share: enterGame, fbShare, MainActivity's activate/deactivate. */
public class FacebookAppTest extends HostTestBase {

	private final PluginInterface plugin = new PluginInterface();

	/**
	 * The most recently logged event; this throws if nothing has been logged, so each test
	 * triggers an event first.
	 */
	private Bundle lastEvent() {
		return AppEventsLogger.events.get(AppEventsLogger.events.size() - 1);
	}

	@Test
	public void enterGameLogsLevel() {
		initSdk();
		// roleLevel and userName from the role JSON are expected as the level and content-id
		// parameters of the event.
		plugin.enterGame("1", "{\"roleLevel\":\"12\",\"userName\":\"hero\"}");
		assertEquals("12", lastEvent().getString("fb_mobile_level_achieved"));
		assertEquals("hero", lastEvent().getString("fb_content_id"));
	}

	private void share() {
		plugin.fbShare("http://127.0.0.1/hero", "英雄", "http://127.0.0.1/hero.png", "一起玩", "英雄2", "");
	}

	@Test
	public void fbShareWithAndWithoutFacebookApp() {
		initSdk();
		share();
		// Without the Facebook app package, sharing shows a toast and starts nothing.
		assertEquals("請先安裝facebook客戶端", ShadowToast.getTextOfLatestToast());
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).installPackage(facebook);
		// With the package present, the same call starts an activity for a result aimed at that
		// package and carrying the link.
		share();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.katana", intent.getPackage());
		assertEquals("http://127.0.0.1/hero", intent.getStringExtra("com.facebook.platform.extra.LINK"));
	}

	@Test
	public void resumeAndPauseActivateAppEvents() {
		// Cleared first so lastEvent reads MainActivity's own events; setup runs through resume,
		// which logs activate, and pause logs deactivate with the same app id.
		AppEventsLogger.events.clear();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("fb_mobile_activate_app", lastEvent().getString("_eventName"));
		assertEquals("123456789012345", lastEvent().getString("_appId"));
		main.pause();
		assertEquals("fb_mobile_deactivate_app", lastEvent().getString("_eventName"));
		assertEquals("123456789012345", lastEvent().getString("_appId"));
	}
}
