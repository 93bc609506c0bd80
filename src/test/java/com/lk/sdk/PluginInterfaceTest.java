/*
 * Drives PluginInterface as Unity would, against the local account server that HostTestBase
 * starts, and checks the results: messages to the game object, toasts, dialogs, the session
 * singleton, and the server's accounts and outbox. Each test gets a fresh session and an empty
 * account list, so accounts are added inside the test. Login goes through the real dialog views by
 * tag; the visitor path, logout in both states and the static getUrl are covered too.
 */
package com.lk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** PluginInterface as Unity calls it, against the stand-in account server, and getUrl. */
public class PluginInterfaceTest extends HostTestBase {

	private final PluginInterface plugin = new PluginInterface();

	/**
	 * Each call opens a new WrapperActivity through openLogin, so repeated attempts in one test
	 * each start from a fresh login dialog.
	 */
	private void accountLogin(String name, String password) throws Exception {
		openLogin();
		type("lk_sdk_login_dialog_userid_edittext", name);
		type("lk_sdk_login_dialog_password_edittext", password);
		click("lk_sdk_login_dialog_login_button");
	}

	@Test
	public void initOnFreshDeviceThenAfterVisitor() throws Exception {
		// The init reply reports isregister 0 on a device with no visitor account, and 1 once a
		// visitor login has happened.
		assertTrue(initSdk().contains("\"isregister\":\"0\""));
		openLogin();
		click("lk_quick_login_shiwan");
		waitMessage("onLoginFinish");
		UnityPlayer.messages.clear();
		assertTrue(initSdk().contains("\"isregister\":\"1\""));
	}

	@Test
	public void accountLoginAndRemembered() throws Exception {
		addAccount("hero@example.com", "secret1");
		initSdk();
		accountLogin("hero@example.com", "secret1");
		JSONObject login = new JSONObject(waitMessage("onLoginFinish"));
		assertEquals("playfun", login.getString("userType"));
		assertEquals("hero@example.com", login.getString("userName"));
		String token = StandInServer.accounts.get("hero@example.com").token;
		assertEquals(token, login.getString("token"));
		assertTrue(UserInforApplication.getInstance().isLogin());
		// No log line under any tag may contain the token that the server issued.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(token));
		}
		// the next login comes back with the e-mail filled in
		UnityPlayer.messages.clear();
		openLogin();
		assertEquals("hero@example.com", ((android.widget.TextView) view("lk_sdk_login_dialog_userid_edittext")).getText().toString());
	}

	@Test
	public void accountLoginFailures() throws Exception {
		addAccount("hero@example.com", "secret1");
		initSdk();
		accountLogin("hero@example.com", "wrong");
		// Each failure is told apart by its toast: wrong password, unknown account, then empty
		// password, and none of them may send onLoginFinish.
		waitToast("lk_sdk_account_password_not_match");
		accountLogin("nobody@example.com", "secret1");
		waitToast("lk_sdk_account_no_exist");
		accountLogin("hero@example.com", "");
		waitToast("lk_sdk_account_password_no_null");
		assertFalse(UnityPlayer.messages.toString().contains("onLoginFinish"));
	}

	@Test
	public void backWhileLoggingInCancelsLogin() throws Exception {
		addAccount("hero@example.com", "secret1");
		initSdk();
		accountLogin("hero@example.com", "secret1");
		Dialog logining = ShadowDialog.getLatestDialog();
		// The latest dialog is the one shown while the login runs; the back key is sent straight
		// to it.
		logining.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Idling, sleeping and idling again gives a background request time to finish and post
		// back; afterwards the server account must still have no token and no login may be
		// reported.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", StandInServer.accounts.get("hero@example.com").token);
		assertFalse(UnityPlayer.messages.toString().contains("onLoginFinish"));
	}

	@Test
	public void visitorRegistersOnceThenLogsInByItself() throws Exception {
		initSdk();
		openLogin();
		click("lk_quick_login_shiwan");
		String first = new JSONObject(waitMessage("onLoginFinish")).getString("userName");
		assertTrue(StandInServer.accounts.get(first).visitor);
		UnityPlayer.messages.clear();
		plugin.login("");
		startNext();
		// The second login needs no click: the remembered visitor logs in by itself, and the
		// server still holds only the account made the first time.
		assertEquals(first, new JSONObject(waitMessage("onLoginFinish")).getString("userName"));
		assertEquals(1, StandInServer.accounts.size());
	}

	@Test
	public void passwordMail() throws Exception {
		addAccount("hero@example.com", "secret1");
		initSdk();
		openLogin();
		click("lk_sdk_login_dialog_retrievepassword_textview");
		// The first send has an empty field and must toast the e-mail prompt; the second, with the
		// address filled in, must toast the check-mail text and leave a mail naming that address.
		click("lk_sdk_confirm_send_email");
		waitToast("lk_playfun_email_account");
		type("lk_sdk_email_account_input", "hero@example.com");
		click("lk_sdk_confirm_send_email");
		waitToast("lk_sdk_check_email");
		assertTrue(StandInServer.outbox.get(StandInServer.outbox.size() - 1).contains("hero@example.com"));
	}

	@Test
	public void logoutForgetsUserAndSwitchShowsLogin() throws Exception {
		initSdk();
		openLogin();
		click("lk_quick_login_shiwan");
		waitMessage("onLoginFinish");
		UnityPlayer.messages.clear();
		plugin.logout("{\"state\":\"0\"}");
		waitMessage("onLogoutFinish");
		// After state 0 the session's account name is empty, and the next login shows the login
		// dialog instead of logging in by itself.
		assertEquals("", UserInforApplication.getInstance().getmPassportName());
		// no login by itself after a logout
		openLogin();
		idleUntil(() -> ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("PlayFunLoginDialog"));
		assertFalse(UnityPlayer.messages.toString().contains("onLoginFinish"));

		plugin.logout("{\"state\":\"1\"}");
		// State 1 starts WrapperActivity at once, with function code 65537 in its intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WrapperActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(65537, intent.getIntExtra("function_code", 0));
	}

	@Test
	public void logoutStateParsing() {
		// An unknown state and input that is not JSON are both ignored: after idling, no message
		// has been sent.
		plugin.logout("{\"state\":\"2\"}");
		plugin.logout("not json");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	@Test
	public void deinitLeavesPlatform() {
		plugin.deinit();
		assertEquals("Platform_lk", waitMessage("onLeavePlatform"));
	}

	@Test
	public void getUrlEncodesValues() {
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("role", "a b&c=d英雄");
		// A space becomes %20 rather than +, & and = are escaped, and each non-ASCII character is
		// encoded as its three UTF-8 bytes.
		assertEquals("http://h/p?role=a%20b%26c%3Dd%E8%8B%B1%E9%9B%84", BasePlatformState.getUrl("http://h/p", params));
	}

	@Test
	public void roleInfoKept() {
		// initService takes role, server and player id in that order and stores them in the
		// session.
		PlatformState.getInstance().initService("hero", "s1", "p42");
		assertEquals("hero", UserInforApplication.getInstance().getmGameRole());
		assertEquals("s1", UserInforApplication.getInstance().getmGameServer());
		assertEquals("p42", UserInforApplication.getInstance().getmPlayerId());
	}
}
