/*
 * Drives the register dialog, the bind screen and the quit screen shown in WrapperActivity. Each
 * test types into and clicks views found by tag, then reads the results from game messages, toasts
 * and StandInServer's accounts. openRegister and visitorLogin both start from the login dialog.
 * visitorLogin waits for onLoginFinish, so the visitor account exists on the server before a bind
 * is tried.
 */
package com.taldatec.sdk.playfun.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lk.sdk.HostTestBase;
import com.lk.sdk.PluginInterface;
import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.listener.LKQuitListener;
import com.taldatec.sdk.widget.WrapperActivity;
import com.taldatec.util.MD5;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;

import standin.StandInServer;

/** The register dialog, the bind screen and the quit screen in WrapperActivity. */
public class WrapperScreensTest extends HostTestBase {

	private final PluginInterface plugin = new PluginInterface();

	private void openRegister() throws Exception {
		openLogin();
		click("lk_sdk_login_dialog_register_button");
	}

	/**
	 * Fills all three fields before each submit, so every call in registerChecksStopBadInput
	 * replaces the previous input completely.
	 */
	private void register(String email, String password, String confirm) {
		type("lk_sdk_register_email_edittext", email);
		type("lk_sdk_register_password_edittext", password);
		type("lk_sdk_register_confirm_edittext", confirm);
		click("lk_sdk_register_button");
	}

	private void visitorLogin() throws Exception {
		openLogin();
		click("lk_quick_login_shiwan");
		waitMessage("onLoginFinish");
	}

	@Test
	public void registerThenLoggedIn() throws Exception {
		initSdk();
		openRegister();
		register("new@example.com", "pass12", "pass12");
		// A successful registration sends onRegisterFinish with 1 and then logs the new account
		// in.
		assertEquals("1", waitMessage("onRegisterFinish"));
		JSONObject login = new JSONObject(waitMessage("onLoginFinish"));
		assertEquals("new@example.com", login.getString("userName"));
		// The server keeps the MD5 of the email, a space and the password as the credential.
		assertEquals(MD5.getMD5("new@example.com pass12"), StandInServer.accounts.get("new@example.com").credential);
	}

	@Test
	public void registerChecksStopBadInput() throws Exception {
		initSdk();
		openRegister();
		register("", "pass12", "pass12");
		// Each bad input is stopped by its own toast, in turn: empty email, malformed email,
		// mismatched confirmation, and an email the server already has.
		waitToast("lk_sdk_account_password_no_null");
		register("not-an-email", "pass12", "pass12");
		waitToast("lk_sdk_input_illegal_hint");
		register("new@example.com", "pass12", "other");
		waitToast("lk_sdk_password_not_same");
		addAccount("taken@example.com", "other1");
		register("taken@example.com", "pass12", "pass12");
		waitToast("lk_sdk_account_is_exist");
		assertFalse(UnityPlayer.messages.toString().contains("onRegisterFinish"));
	}

	@Test
	public void bindVisitor() throws Exception {
		initSdk();
		visitorLogin();
		// The visitor login created the server's account, and its key is taken as the visitor's
		// name.
		String visitor = StandInServer.accounts.keySet().iterator().next();
		plugin.bindAccount("");
		startNext();
		idleUntil(() -> view("lk_sdk_bind_button") != null);
		click("lk_sdk_bind_button");
		// An empty form is refused before any field is filled.
		waitToast("lk_sdk_account_password_no_null");
		type("lk_sdk_bind_email_edittext", "bound@example.com");
		type("lk_sdk_bind_password_edittext", "pass12");
		click("lk_sdk_bind_button");
		assertEquals("{\"userName\":\"bound@example.com\"}", waitMessage("onIDBind"));
		assertEquals("bound@example.com", StandInServer.accounts.get(visitor).boundTo);
		DBManager db = new DBManager(activity);
		// The local history now shows the bound email as its newest name.
		assertEquals("bound@example.com", db.queryAll().get(0).getUsername());
		assertEquals("", db.queryAll().get(0).getPassword()); // 不在本地保存密码
		db.closeDB();
		// A successful bind finishes the bind screen, and a second bindAccount only shows the
		// already-joined toast.
		assertTrue(WrapperActivity.instance.isFinishing());
		// already bound
		plugin.bindAccount("");
		waitToast("lk_playfun_is_joined");
	}

	@Test
	public void quitAnswersListener() throws Exception {
		final String[] answer = new String[1];
		LKQuitListener listener = new LKQuitListener() {
			public void onSuccess(String msg) {
				answer[0] = "yes";
			}

			public void onFailed(int code) {
				answer[0] = "no";
			}
		};
		// Cancel and confirm each answer the listener once, and confirm also finishes
		// WrapperActivity.
		LKSdkPlatform.getInstance().quit(activity, listener);
		startNext();
		idleUntil(() -> view("lk_sdk_quit_cancel") != null);
		click("lk_sdk_quit_cancel");
		assertEquals("no", answer[0]);
		LKSdkPlatform.getInstance().quit(activity, listener);
		startNext();
		click("lk_sdk_quit_confirm");
		assertEquals("yes", answer[0]);
		assertTrue(WrapperActivity.instance.isFinishing());
	}
}
