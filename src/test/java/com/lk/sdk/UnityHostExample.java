package com.lk.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taldatec.sdk.util.PublicToolUtil;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The start: does Unity's part and no more. Starts the stand-in server, creates MainActivity as the
 * game's activity, names the game object, calls onInit and login, and opens the activity that login
 * starts (the login dialog). Run by the README's start command, not by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void start() throws Exception {
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandInServer.start(PublicToolUtil.getMeteDataByKey(game, "TALDATEC_APPKEY"));
		PlatformState.getInstance().setMessageObjName("GameManager");
		PluginInterface plugin = new PluginInterface();
		plugin.onInit("");
		for (int i = 0; i < 100 && UnityPlayer.messages.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		plugin.login("");
		android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("login opens " + intent.getComponent().getClassName()
				+ " function_code " + intent.getIntExtra("function_code", 0));
		Robolectric.buildActivity(com.taldatec.sdk.widget.WrapperActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("login dialog shown: " + ShadowDialog.getLatestDialog().isShowing()
				+ ", " + ShadowDialog.getLatestDialog().getClass().getSimpleName());
		StandInServer.stop();
	}
}
