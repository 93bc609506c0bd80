/*
 * Exercises GooglePayMain's purchase flow after PluginInterface.pay has recorded an order for a
 * logged-in player. The flow runs once with no billing service bound and once with a local
 * IInAppBillingService.Stub bound under the vending component. The game learns each outcome from
 * an onPayFinish message: status 1 when there is no service, -1 on cancel, and 0 once paid.
 */
package com.taldatec.sdk.googleplay.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.lk.sdk.HostTestBase;
import com.lk.sdk.PluginInterface;
import com.taldatec.sdk.util.UserInforApplication;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GooglePayMainTest extends HostTestBase {

	/**
	 * The order of calls matters. pay stores the custom info that the final GooglePayMain.pay call
	 * reads, and the main looper is idled between initGooglePlay and pay so that work posted by
	 * initGooglePlay runs first.
	 */
	private void payWithGooglePlay() {
		initSdk();
		UserInforApplication.getInstance().setmPassportName("player@playfun.tw");
		UserInforApplication.getInstance().setLogin(true);
		// The nanoTime suffix gives every test a distinct order id.
		new PluginInterface().pay("g" + System.nanoTime(), "30", "s1", "寶石", "60顆寶石", "hero_gem_60", "", "", "");
		GooglePayMain.getInstance().initGooglePlay(activity);
		shadowOf(Looper.getMainLooper()).idle();
		GooglePayMain.getInstance().pay("hero_gem_60", UserInforApplication.getInstance().getmCustomInfor());
	}

	@Test
	public void withoutPlayStorePayFails() {
		payWithGooglePlay();
		assertEquals("{\"status\":\"1\"}", waitMessage("onPayFinish"));
	}

	@Test
	public void sellingServiceBuysAndConsumes() {
		final List<String> consumed = new ArrayList<String>();
		IInAppBillingService.Stub shop = new IInAppBillingService.Stub() {
			public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
				Bundle b = new Bundle();
				b.putInt("RESPONSE_CODE", 0);
				// The test reads this PendingIntent's launch back through
				// getLastIntentSenderRequest to learn the request code.
				b.putParcelable("BUY_INTENT", PendingIntent.getActivity(activity, 0, new Intent(sku), 0));
				return b;
			}

			public int consumePurchase(int v, String pkg, String token) {
				consumed.add(token);
				return 0;
			}
		};
		// Binding to this component now yields the local Stub, which Stub.asInterface accepts
		// because it is a local interface.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), shop);
		payWithGooglePlay();
		int code = shadowOf(activity).getLastIntentSenderRequest().requestCode;
		// The cancel goes first. The messages are then cleared so the next waitMessage sees only
		// the paid result.
		GooglePayMain.getInstance().onActivityResult(code, Activity.RESULT_CANCELED, null);
		assertEquals("{\"status\":\"-1\"}", waitMessage("onPayFinish"));
		UnityPlayer.messages.clear();
		// The purchase data carries the product and its token, and consumePurchase must receive
		// exactly that token, once.
		GooglePayMain.getInstance().onActivityResult(code, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"hero_gem_60\",\"purchaseToken\":\"tok1\"}"));
		assertEquals("{\"status\":\"0\"}", waitMessage("onPayFinish"));
		assertEquals("[tok1]", consumed.toString());
	}
}
