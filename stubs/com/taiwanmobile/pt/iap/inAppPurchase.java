/*
 * Stand-in for Taiwan Mobile's in-app purchase SDK: each step answers through onReturnResult with
 * getIAPType "aa" (a transaction opened for a signed-in user), "billing" (the user's payment) and
 * "check" (status "2" paid). Nobody pays here: billing charges only when a test set `userPays`.
 */
package com.taiwanmobile.pt.iap;

import android.content.Context;

import com.twm.android.ssoutil.LoginData;

import java.util.HashSet;
import java.util.Set;

public class inAppPurchase {
	/** set by a test: the user pays at the billing step */
	public static boolean userPays = false;
	private static final Set<String> sOpen = new HashSet<String>();
	private static final Set<String> sPaid = new HashSet<String>();
	private static int sNext = 0;

	private String mIAPType = "";
	private String mTransId = "";
	private String mRCode = "";
	private String mRDesc = "";
	private String mStatus = "";

	public void onReturnResult() {
	}

	public void getIAPInfo(Context context, LoginData loginData, String productId, String a, String b) {
		mIAPType = "aa";
		if (loginData != null && "0".equals(loginData.getRetCode()) && productId != null && productId.length() > 0) {
			mTransId = "twm" + (++sNext);
			sOpen.add(mTransId);
			answer("0", "ok");
		} else {
			answer("-1", "not signed in or no product");
		}
	}

	public void getBillingInfo(Context context, LoginData loginData, String transId) {
		mIAPType = "billing";
		mTransId = transId;
		if (sOpen.contains(transId) && userPays) {
			sPaid.add(transId);
			answer("0", "paid");
		} else {
			answer("-1", "not paid");
		}
	}

	public void getCheckInfo(Context context, String transId) {
		mIAPType = "check";
		mTransId = transId;
		mStatus = sPaid.contains(transId) ? "2" : "1";
		answer("0", "checked");
	}

	private void answer(String rcode, String desc) {
		mRCode = rcode;
		mRDesc = desc;
		onReturnResult();
	}

	public String getIAPType() {
		return mIAPType;
	}

	public String getTransId() {
		return mTransId;
	}

	public String getRCode() {
		return mRCode;
	}

	public String getRDesc() {
		return mRDesc;
	}

	public String getStatus() {
		return mStatus;
	}
}
