/*
 * Covers the ways a logged-in player can pay after PluginInterface.pay. These are MyCard started
 * directly or from the pay screen, the TWM button, the back button, and a visitor who must bind an
 * account first. Outcomes are read from onPayFinish messages, toasts, whether the screen is
 * finishing, and the orders and accounts StandInServer keeps. pay stores each new order id in
 * mOrder so a test can find that order's server record.
 */
package com.taldatec.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ProgressBar;

import com.lk.sdk.HostTestBase;
import com.lk.sdk.PluginInterface;
import com.lk.sdk.Utils;
import com.taiwanmobile.pt.iap.inAppPurchase;
import com.taldatec.sdk.playfun.ui.PlayfunAccountBind;
import com.taldatec.sdk.util.UserInforApplication;
import com.twm.android.ssoutil.TWMAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import tw.com.mycard.paymentsdk.MyCardSDK;

public class PayTest extends HostTestBase {

	private String mOrder;

	/** A logged-in player pays (pay_type 2 opens the pay screen in WrapperActivity). */
	private void pay(String productId) {
		initSdk();
		UserInforApplication.getInstance().setmPassportName("player@playfun.tw");
		UserInforApplication.getInstance().setLogin(true);
		// The nanoTime suffix makes each order id distinct, so server records from different tests
		// never collide.
		mOrder = "o" + System.nanoTime();
		new PluginInterface().pay(mOrder, "60", "s1", "寶石", "60顆寶石", productId, "", "", "");
	}

	/** MyCard's pay screen as started for a result on this activity. */
	private IntentForResult myCard(final Activity on) {
		// A one-element array lets the lambda hand back what it found. Started activities that are
		// not MyCard's pay action are taken off the queue and skipped while waiting.
		final IntentForResult[] started = new IntentForResult[1];
		idleUntil(() -> (started[0] = shadowOf(on).getNextStartedActivityForResult()) != null
				&& MyCardSDK.ACTION_PAY.equals(started[0].intent.getAction()));
		return started[0];
	}

	private IntentForResult myCard() {
		// Starts MyCard straight from the game activity with null extra arguments. The auth code
		// it sends must then come from the order on the server.
		MyCardPay.getInstance().myCardPay(activity, null, null);
		return myCard(activity);
	}

	private Intent paid() {
		// The result these tests pass back for a completed MyCard payment.
		return new Intent().putExtra(MyCardSDK.PAY_RESULT, "{\"returnCode\":\"1\",\"payResult\":\"3\"}");
	}

	@Test
	public void myCardAuthCodeOnceAnOrder() throws Exception {
		pay("hero_gem_60");
		IntentForResult started = myCard();
		// The auth code passed to MyCard is the one the server stored for this order.
		assertEquals(StandInServer.orders.get(mOrder).getString("authCode"), started.intent.getStringExtra("authCode"));
		// Starting MyCard again for the same order must end in the failure toast, so each order's
		// auth code is used once.
		MyCardPay.getInstance().myCardPay(activity, null, null);
		idleUntil(() -> "充值失敗".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void myCardPaidIsReported() {
		pay("hero_gem_60");
		IntentForResult started = myCard();
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, paid());
		assertEquals("{\"status\":\"0\"}", waitMessage("onPayFinish"));
		// A paid result must also be reported to the server, which marks the order as reported.
		idleUntil(() -> StandInServer.orders.get(mOrder).optBoolean("reported"));
	}

	@Test
	public void myCardUnpaidCancels() {
		pay("hero_gem_60");
		shadowOf(activity).receiveResult(myCard().intent, Activity.RESULT_CANCELED, null);
		assertEquals("{\"status\":\"-1\"}", waitMessage("onPayFinish"));
		// A cancelled payment is sent to the game as -1 and never reported to the server.
		assertFalse(StandInServer.orders.get(mOrder).optBoolean("reported"));
	}

	@Test
	public void payScreenMyCardPaidClosesScreen() throws Exception {
		pay("hero_gem_60");
		Activity screen = startNext();
		// From the pay screen, MyCard is started for a result on the screen itself, not on the
		// game activity, and a paid result finishes that screen.
		click("lk_sdk_pay_mycard");
		shadowOf(screen).receiveResult(myCard(screen).intent, Activity.RESULT_OK, paid());
		assertEquals("{\"status\":\"0\"}", waitMessage("onPayFinish"));
		assertTrue(screen.isFinishing());
	}

	/** Opens the pay screen and presses Taiwan Mobile, with this Taiwan Mobile user on the phone. */
	private Activity taiwanMobile(String productId, String uid, boolean userPays) throws Exception {
		pay(productId);
		Activity screen = startNext();
		TelephonyManager tm = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator("46697");
		// Both are static fields set before the click. A null uid is the case where nobody is
		// signed in (see taiwanMobileNotSignedInClosesScreen).
		TWMAuth.uid = uid;
		inAppPurchase.userPays = userPays;
		click("lk_sdk_pay_twm");
		return screen;
	}

	@Test
	public void taiwanMobilePaid() throws Exception {
		taiwanMobile("hero_gem_60", "twm" + System.nanoTime(), true);
		assertEquals("{\"status\":\"0\"}", waitMessage("onPayFinish"));
		boolean checked = false;
		for (JSONObject order : StandInServer.orders.values()) {
			// Some server order must carry this uid and TWM_GEM_60, which is what hero_gem_60
			// becomes on this path.
			checked |= TWMAuth.uid.equals(order.optString("uid")) && "TWM_GEM_60".equals(order.optString("productId"));
		}
		assertTrue(checked);
	}

	@Test
	public void taiwanMobileUnpaidFails() throws Exception {
		final Activity screen = taiwanMobile("hero_gem_60", "twm0912", false);
		idleUntil(() -> "支付失敗".equals(ShadowToast.getTextOfLatestToast()) && screen.isFinishing());
	}

	@Test
	public void taiwanMobileUnknownProduct() throws Exception {
		// no_such_gem has no counterpart on this path, so only the failure toast is expected.
		taiwanMobile("no_such_gem", "twm0912", true);
		idleUntil(() -> "充值失敗".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void taiwanMobileNotSignedInClosesScreen() throws Exception {
		final Activity screen = taiwanMobile("hero_gem_60", null, true);
		// With no signed-in user the pay screen simply finishes.
		idleUntil(() -> screen.isFinishing());
	}

	@Test
	public void payScreenBackCancels() throws Exception {
		pay("hero_gem_60");
		Activity screen = startNext();
		click("lk_sdk_pay_back");
		assertEquals("{\"status\":\"-1\"}", waitMessage("onPayFinish"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void visitorIsBoundBeforePaying() throws Exception {
		initSdk();
		StandInServer.Account visitor = new StandInServer.Account();
		visitor.name = "guest7";
		visitor.credential = "pw";
		// The visitor account is tied to this device's id and put on the server before pay is
		// called.
		visitor.device = Utils.id(activity);
		visitor.visitor = true;
		StandInServer.accounts.put(visitor.name, visitor);
		UserInforApplication.getInstance().setmPassportName(visitor.name);
		UserInforApplication.getInstance().setmVisotor(true);
		new PluginInterface().pay("o" + System.nanoTime(), "60", "s1", "寶石", "60顆寶石", "hero_gem_60", "", "", "");
		Activity bind = startNext();
		// A visitor's pay opens the bind screen first instead of paying.
		assertEquals(65545, bind.getIntent().getIntExtra("function_code", 0));
		UserInforApplication.getInstance().setmPassportName("new@playfun.tw");
		// The new name and password are placed in UserInforApplication before binding, and
		// playfunBindAccount is given the visitor's old name.
		UserInforApplication.getInstance().setPassword("secret1");
		PlayfunAccountBind.getInstance().playfunBindAccount(visitor.name, bind, new ProgressBar(bind), null);
		waitMessage("onIDBind");
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// After onIDBind the pay goes on: another activity starts, and the custom info is rebuilt
		// as server, "android" and the bound name joined by colons.
		assertEquals(65540, next.getIntExtra("function_code", 0));
		assertEquals("s1:android:new@playfun.tw", UserInforApplication.getInstance().getmCustomInfor());
	}
}
