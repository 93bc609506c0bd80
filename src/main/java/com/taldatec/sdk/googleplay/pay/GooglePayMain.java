/*
 * Runs one-off Google Play purchases through the bound billing service. initGooglePlay must come
 * first: it stores the activity and starts the bind, and mService is set only later when the
 * connection callback fires. pay asks the service for a buy intent and launches it; the result
 * comes back through onActivityResult, which consumes the purchase and reports success, cancel or
 * failure to the shared pay listener.
 */
package com.taldatec.sdk.googleplay.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.pay.MyCardPay;
import com.taldatec.sdk.util.UserInforApplication;

import org.json.JSONObject;

/**
 * google play 支付 (in-app billing v3)
 */
public class GooglePayMain {
	private String TAG = "lk_google_pay";
	/**
	 * Created eagerly, so the single instance and its bound service are shared by every caller.
	 */
	private static GooglePayMain mInstance = new GooglePayMain();
	// 购买界面的requestCode
	public static final int REQUEST_CODE_BUY = 10001;
	private static final int API_VERSION = 3;
	// 用户取消
	private static final int RESULT_USER_CANCELED = 1;

	private Activity mActivity;
	private IInAppBillingService mService;

	private ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Until this runs, or after a disconnect, pay finds mService null and fails with -1.
			mService = IInAppBillingService.Stub.asInterface(service);
			Log.i(TAG, "billing connected:" + (mService != null));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	public static GooglePayMain getInstance() {
		return mInstance;
	}

	/**
	 * 绑定google play 的支付服务
	 */
	public void initGooglePlay(Activity activity) {
		mActivity = activity;
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		try {
			if (!activity.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
				Log.i(TAG, "billing service not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发起购买，customInfo 作为 developerPayload
	 */
	public void pay(String productId, String customInfo) {
		LKPayListener listener = UserInforApplication.getInstance().getPayListener();
		if (mService != null) {
			try {
				Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mActivity.getPackageName(), productId,
						"inapp", customInfo);
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Launches only when the response is 0 and an intent was supplied; anything else
				// falls through to onFailed(-1).
				if (buyIntentBundle.getInt("RESPONSE_CODE") == 0 && pendingIntent != null) {
					mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE_BUY,
							new Intent(), 0, 0, 0);
					// The outcome is reported later from onActivityResult, not here.
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.i(TAG, "google pay fail, billing bound:" + (mService != null));
		listener.onFailed(-1);
	}

	/**
	 * 支付结果 (MainActivity 转交所有的 onActivityResult)
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// MyCardPay sees every result first; when it returns true, or the code is not
		// REQUEST_CODE_BUY, this method does nothing more.
		if (MyCardPay.getInstance().onActivityResult(requestCode, resultCode, data) || requestCode != REQUEST_CODE_BUY) {
			return;
		}
		LKPayListener listener = UserInforApplication.getInstance().getPayListener();
		// No data gives -1, and data without the extra counts as 0; e.g. RESULT_OK with no data
		// ends in onFailed(-1).
		int responseCode = data == null ? -1 : data.getIntExtra("RESPONSE_CODE", 0);
		if (resultCode == Activity.RESULT_CANCELED || responseCode == RESULT_USER_CANCELED) {
			listener.onCancel("");
			return;
		}
		try {
			// Success needs RESULT_OK, response 0, a bound service and a consume returning 0; any
			// other case, or an exception such as unparsable JSON, ends in onFailed with the
			// response code, e.g. response 7 gives onFailed(7).
			if (resultCode == Activity.RESULT_OK && responseCode == 0 && mService != null) {
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String token = new JSONObject(purchaseData).getString("purchaseToken");
				// 消耗商品，之后可再次购买
				if (mService.consumePurchase(API_VERSION, mActivity.getPackageName(), token) == 0) {
					listener.onSuccess(purchaseData);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		listener.onFailed(responseCode);
	}
}
