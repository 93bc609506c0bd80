/*
 * Runs Facebook and Google login through the login dialog and PlayfunThirdLoginActivity. Each test
 * checks what reaches the game through onLoginFinish or onLoginFailed and which accounts
 * StandInServer ends up holding. The Facebook user comes from Session.setTestUser and the Google
 * user from accounts put into the shadow AccountManager. nobodyThere clears both before each test,
 * and press chains the steps every flow starts with.
 */
package com.taldatec.sdk.playfun.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.facebook.Session;
import com.lk.sdk.HostTestBase;
import com.lk.sdk.PluginInterface;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Facebook and Google login through PlayfunThirdLoginActivity, and their failure branches. */
public class ThirdLoginTest extends HostTestBase {

	private final PluginInterface plugin = new PluginInterface();

	@Before
	public void nobodyThere() {
		Session.setTestUser(null, null, null);
		PlayFunGooglePlusFragment.googlePlayPlusAccount = null;
		initSdk();
	}

	/** login, then a button of the login dialog, then the activity it starts */
	private Activity press(String button) throws Exception {
		plugin.login("");
		startNext();
		// The button is looked up only after it exists, so the click is never made before the
		// dialog's views are there.
		idleUntil(() -> view(button) != null);
		click(button);
		return startNext();
	}

	@Test
	public void facebookLoginThenReused() throws Exception {
		Session.setTestUser("10001234", "Hero Lin", "fbtoken1");
		press("lk_sdk_facebook_login");
		JSONObject login = new JSONObject(waitMessage("onLoginFinish"));
		assertEquals("facebook", login.getString("userType"));
		assertEquals("Hero Lin", login.getString("userName"));
		StandInServer.Account account = StandInServer.accounts.get(login.getString("uid"));
		// The server stores the third-party id as a numeric prefix, a colon and the token. Here it
		// is 11 with the Facebook token; the Google test expects 10 with the email.
		assertEquals("11:fbtoken1", account.thirdId);
		assertEquals(account.token, login.getString("token"));
		// 記住的登入方式：下次 login 自動用同一帳號再登入
		UnityPlayer.messages.clear();
		plugin.login("");
		startNext();
		// On the remembered path a further activity is started without any click. The test waits
		// until one is queued, then starts it.
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		startNext();
		assertEquals(account.name, new JSONObject(waitMessage("onLoginFinish")).getString("uid"));
		// Reuse logs in to the existing account and creates no second one.
		assertEquals(1, StandInServer.accounts.size());
	}

	@Test
	public void facebookNobodyThereCloses() throws Exception {
		Activity third = press("lk_sdk_facebook_login");
		// With no Facebook user the screen only closes. No account is made and no login message
		// reaches the game.
		idleUntil(third::isFinishing);
		assertTrue(StandInServer.accounts.isEmpty());
		assertFalse(UnityPlayer.messages.toString().contains("onLogin"));
	}

	/**
	 * Shared failure check: the screen closes, the given toast shows, and onLoginFailed carries
	 * Platform_lk with no onLoginFinish. Messages are cleared first so that a second call in the
	 * same test starts fresh.
	 */
	private void facebookFails(String toast) throws Exception {
		UnityPlayer.messages.clear();
		Session.setTestUser("10001234", "Hero Lin", "fbtoken1");
		Activity third = press("lk_sdk_facebook_login");
		idleUntil(third::isFinishing);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals("Platform_lk", waitMessage("onLoginFailed"));
		assertFalse(UnityPlayer.messages.toString().contains("onLoginFinish"));
	}

	/**
	 * Stops the server and, unless appKey is null, starts it again with that key. With null the
	 * server stays down.
	 */
	private void restartServer(String appKey) {
		StandInServer.stop();
		if (appKey != null) {
			StandInServer.start(appKey);
		}
	}

	@Test
	public void facebookRegisterRefusedOrNoNetwork() throws Exception {
		// The app's own key is read from metadata first, so finally can bring the server back for
		// later tests whatever happens in between.
		String appKey = PublicToolUtil.getMeteDataByKey(activity, "TALDATEC_APPKEY");
		try {
			restartServer("another-app-key"); // 伺服器解不開 key：註冊回 -100
			facebookFails("登陸失敗！");
			restartServer(null); // 連不上伺服器：-202
			facebookFails("網路連接異常,請重新登入");
		} finally {
			restartServer(appKey);
		}
	}

	@Test
	public void facebookLoginRefused() throws Exception {
		// An account already holds this Facebook id with a different credential, and the login is
		// expected to be refused.
		StandInServer.Account account = new StandInServer.Account();
		account.name = "fb100001";
		account.credential = "another password";
		account.thirdId = "11:fbtoken1";
		StandInServer.accounts.put(account.name, account);
		facebookFails("登陸失敗！");
	}

	@Test
	public void googleLogin() throws Exception {
		AccountManager accounts = AccountManager.get(activity);
		Account hero = new Account("hero@gmail.com", "com.google");
		shadowOf(accounts).addAccount(hero);
		// The token is set for AuthUtil.SCOPE_STRING, so this account has a token for the scope
		// the login asks for.
		accounts.setAuthToken(hero, AuthUtil.SCOPE_STRING, "gtoken1");
		Activity third = press("lk_sdk_google_login");
		ListView list = (ListView) third.getWindow().getDecorView().findViewWithTag("lk_sdk_google_account_listview");
		assertEquals("hero@gmail.com", list.getAdapter().getItem(0));
		// Picking the first list entry runs the Google login with that account.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		JSONObject login = new JSONObject(waitMessage("onLoginFinish"));
		assertEquals("google", login.getString("userType"));
		assertEquals("hero@gmail.com", login.getString("userName"));
		assertEquals("10:hero@gmail.com", StandInServer.accounts.get(login.getString("uid")).thirdId);
	}

	@Test
	public void googleTokenRefusedFailsAndCloses() throws Exception {
		// No auth token is set for this account, and the login must fail without creating an
		// account.
		shadowOf(AccountManager.get(activity)).addAccount(new Account("hero@gmail.com", "com.google"));
		Activity third = press("lk_sdk_google_login");
		ListView list = (ListView) third.getWindow().getDecorView().findViewWithTag("lk_sdk_google_account_listview");
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("Platform_lk", waitMessage("onLoginFailed"));
		idleUntil(third::isFinishing);
		assertTrue(StandInServer.accounts.isEmpty());
	}

	@Test
	public void googleScreenRecreated() throws Exception {
		plugin.login("");
		startNext();
		idleUntil(() -> view("lk_sdk_google_login") != null);
		click("lk_sdk_google_login");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// recreate() destroys and rebuilds the activity, and the Google fragment must still be in
		// lk_sdk_backview afterwards.
		PlayfunThirdLoginActivity third = Robolectric.buildActivity(PlayfunThirdLoginActivity.class, intent).setup().recreate().get();
		assertTrue(third.getSupportFragmentManager().findFragmentById(ResourceManager.lk_sdk_backview) instanceof PlayFunGooglePlusFragment);
	}

	@Test
	public void googleNoAccountAddsOne() throws Exception {
		press("lk_sdk_google_login");
		// With no Google account present the SDK asks AccountManager to add one, and no login
		// message is sent.
		assertNotNull(shadowOf(AccountManager.get(activity)).peekNextAddAccountOptions());
		assertFalse(UnityPlayer.messages.toString().contains("onLogin"));
	}
}
