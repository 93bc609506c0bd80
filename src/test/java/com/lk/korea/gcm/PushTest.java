/*
 * Tests push support: getting and storing a registration id through PluginInterface, and turning
 * pushed broadcasts into notifications. setUp clears KoreaGCMManager's static instance and starts
 * a local HTTP server on a free port that answers every path with the app icon for picture URLs;
 * tearDown stops that server and clears the proxy properties that one test sets. Tests wait on
 * lk_sdk log lines, on game-object messages and on the shadow notification manager.
 */
package com.lk.korea.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lk.hero.R;
import com.lk.sdk.HostTestBase;
import com.lk.sdk.PluginInterface;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class PushTest extends HostTestBase {

	private HttpServer images;
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		// KoreaGCMManager keeps the activity of an earlier test
		Field f = KoreaGCMManager.class.getDeclaredField("mKoreaGCMManager");
		f.setAccessible(true);
		f.set(null, null);
		nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		final byte[] png = Files.readAllBytes(new File("src/main/res/drawable/app_icon.png").toPath());
		// Port 0 lets the system pick a free port that tests read back from getAddress; a backlog
		// of 0 means the system default.
		images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets the same bytes, with their exact length sent first, so the image name in
		// the payloads does not matter.
		images.createContext("/", ex -> {
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
			ex.close();
		});
		images.start();
	}

	@After
	public void tearDown() {
		images.stop(0);
		// Cleared after every test, since system properties would otherwise send later tests' HTTP
		// through the stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Installs a package under the Play services name in the shadow package manager; tests that
	 * skip this take the failure path.
	 */
	private void playServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(gms);
	}

	/**
	 * Exact match within the lk_sdk tag only; a message with any extra text does not count.
	 */
	private boolean logged(String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("lk_sdk")) {
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void registerIdAfterNetworkFailureThenStoredIdReused() {
		initSdk();
		playServices();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the first request fails: the failure is logged and the stored id
		// stays empty.
		shadowOf(cm).setActiveNetworkInfo(null);
		new PluginInterface().getRegisterGoogleId("");
		idleUntil(() -> logged("onInitFailCallBack"));
		assertEquals("", GoogleUtil.getRegisterId(activity));

		shadowOf(cm).setActiveNetworkInfo(network);
		new PluginInterface().getRegisterGoogleId("");
		String id = waitMessage("onReceiveGoogleIdFinish");
		assertTrue(id.startsWith("APA91b"));
		assertEquals(id, GoogleUtil.getRegisterId(activity));

		// Clearing the messages makes the next waitMessage see only the third reply, which must
		// carry the id stored by the second call.
		UnityPlayer.messages.clear();
		new PluginInterface().getRegisterGoogleId("");
		assertEquals(id, waitMessage("onReceiveGoogleIdFinish"));
	}

	@Test
	public void withoutPlayServicesOnlyLogs() {
		initSdk();
		new PluginInterface().getRegisterGoogleId("");
		// Checked without idling, so the failure must be logged during the call itself.
		assertTrue(logged("onInitFailCallBack"));
		assertTrue(UnityPlayer.messages.toString(), UnityPlayer.messages.stream()
				.noneMatch(m -> m.startsWith("onReceiveGoogleIdFinish")));
	}

	private void push(String title, String message, String type) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(activity.getPackageName()).setPackage(activity.getPackageName())
				.putExtra("title", title).putExtra("message", message).putExtra("message_type", type);
		activity.sendBroadcast(intent);
		// Delivers the broadcast; work posted for later, such as the picture notifications, is
		// awaited with idleUntil.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private int pictures() {
		int count = 0;
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			count += n.extras.get(Notification.EXTRA_PICTURE) != null ? 1 : 0;
		}
		return count;
	}

	@Test
	public void pushPostsTextAndPictureNotifications() {
		push("新活動", "{#Txt#:#hello#}", null);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		assertEquals(1, all.size());
		assertEquals("新活動", all.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("hello", all.get(0).extras.getString(Notification.EXTRA_TEXT));

		String img = "{#Txt#:#pic#,#ImgURL#:#http://127.0.0.1:" + images.getAddress().getPort() + "/a.png#}";
		push("大圖", img, null);
		push("大圖", img, null);
		idleUntil(() -> pictures() == 2);
		// Two identical picture pushes still give two notifications, so with the text one there
		// are three.
		assertEquals(3, shadowOf(nm).size());
	}

	@Test
	public void deletedMessagesPushPostsNothing() {
		push("新活動", "{#Txt#:#hello#}", "deleted_messages");
		// A deleted_messages type posts nothing, although a title and message are present.
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void demoActivityRegistersAndEachButtonPosts() {
		playServices();
		// the demo picture's fixed address is fetched through the local picture server
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + images.getAddress().getPort());
		DemoActivity demo = Robolectric.setupActivity(DemoActivity.class);
		// The demo registers on creation; waiting for a stored id keeps the clicks from running
		// ahead of registration.
		idleUntil(() -> !GoogleUtil.getRegisterId(demo).isEmpty());
		demo.findViewById(R.id.push_demo_text_msg).performClick();
		assertEquals(1, shadowOf(nm).size());
		demo.findViewById(R.id.push_demo_image_msg).performClick();
		idleUntil(() -> pictures() == 1);
	}

	@Test
	public void textActivityOpens() {
		assertFalse(Robolectric.setupActivity(TextActivity.class).isFinishing());
	}
}
