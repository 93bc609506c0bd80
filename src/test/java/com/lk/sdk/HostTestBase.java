package com.lk.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.util.MD5;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Does Unity's part for the tests: the stand-in server, MainActivity as the game's activity, the
 * game object that hears the results, and a fresh SDK session.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {

	protected static final String GAME_OBJECT = "GameManager";
	protected MainActivity activity;

	@Before
	public void startHost() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandInServer.start(PublicToolUtil.getMeteDataByKey(activity, "TALDATEC_APPKEY"));
		PlatformState.getInstance().setMessageObjName(GAME_OBJECT);
		UnityPlayer.messages.clear();
		StandInServer.accounts.clear();
		// singletons outlive a test in the one sandbox: each test starts a new session
		Field session = UserInforApplication.class.getDeclaredField("mInstance");
		session.setAccessible(true);
		session.set(null, session.getType().getDeclaredConstructor().newInstance());
	}

	/** Runs the main looper (and its clock) until the condition holds, at most 15 s. */
	protected void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for a message to the game object and returns its text. */
	protected String waitMessage(final String method) {
		final String[] found = new String[1];
		idleUntil(() -> {
			for (String m : UnityPlayer.messages) {
				if (m.startsWith(method + " ")) {
					found[0] = m.substring(method.length() + 1);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Builds the activity that the last startActivity started. */
	protected Activity startNext() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The view with this tag in the dialog shown last. */
	protected View view(String tag) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog.getWindow().getDecorView().findViewWithTag(tag);
	}

	protected void type(String tag, String text) {
		((TextView) view(tag)).setText(text);
	}

	protected void click(String tag) {
		view(tag).performClick();
	}

	/** Waits for the toast of this string resource. */
	protected void waitToast(String name) {
		String text = activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** An e-mail account on the stand-in server, with the credential that the login dialog sends. */
	protected static void addAccount(String name, String password) throws Exception {
		StandInServer.Account account = new StandInServer.Account();
		account.name = name;
		account.credential = MD5.getMD5(name + " " + password);
		account.device = "";
		StandInServer.accounts.put(name, account);
	}

	/** login as Unity calls it, then the login dialog of the WrapperActivity that it starts, past its remembered-login check. */
	protected void openLogin() throws Exception {
		new PluginInterface().login("");
		startNext();
		idleUntil(() -> view("lk_sdk_login_dialog_login_button") != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** onInit as Unity calls it, to onSdkInitFinish. */
	protected String initSdk() {
		new PluginInterface().onInit("");
		return waitMessage("onSdkInitFinish");
	}
}
