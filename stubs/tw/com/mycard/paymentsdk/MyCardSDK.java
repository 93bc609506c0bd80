/*
 * Stand-in for the MyCard payment SDK: StartPayActivityForResult opens MyCard's pay screen for a
 * result on the calling activity with the auth code the game's server gave. MyCard is not here, so
 * nothing is paid: the result is RESULT_CANCELED unless whoever answers the screen (a test) returns
 * RESULT_OK with PAY_RESULT JSON whose payResult is "3" (paid).
 */
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;

public class MyCardSDK {
	public static final String ACTION_PAY = "tw.com.mycard.paymentsdk.PAY";
	public static final int PAY_REQUEST_CODE = 0x4d43;
	/** JSON of the result: returnCode, payResult ("3" paid), authCode */
	public static final String PAY_RESULT = "PaySDK_Result";

	private Activity mActivity;

	public MyCardSDK(Activity activity) {
		mActivity = activity;
	}

	public void StartPayActivityForResult(boolean isTest, String authCode) {
		Intent intent = new Intent(ACTION_PAY);
		intent.putExtra("authCode", authCode);
		intent.putExtra("isTest", isTest);
		mActivity.startActivityForResult(intent, PAY_REQUEST_CODE);
	}
}
