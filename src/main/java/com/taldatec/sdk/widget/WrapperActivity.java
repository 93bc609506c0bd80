/*
 * Hosts the SDK dialogs in one activity: onCreate fixes the orientation from the session setting,
 * reads the function code from the launching intent and shows the matching dialog with this
 * activity as its owner. When the code is missing it reads as 0, and if that or any other value
 * matches no case the activity finishes at once. Results of activities it starts go on to
 * MyCardPay.
 */
package com.taldatec.sdk.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.taldatec.sdk.pay.MyCardPay;
import com.taldatec.sdk.pay.PlayfunPayMainDialog;
import com.taldatec.sdk.playfun.ui.PlayFunLoginDialog;
import com.taldatec.sdk.playfun.ui.PlayfunBindAccountDialog;
import com.taldatec.sdk.playfun.ui.PlayfunQuitDialog;
import com.taldatec.sdk.util.FunctionConfig;
import com.taldatec.sdk.util.UserInforApplication;

/**
 * 透明的承载界面：按 function_code 显示登录、支付、退出或绑定账号对话框
 */
public class WrapperActivity extends Activity {

	/**
	 * Set to the newest instance in onCreate and never cleared here, so it can still point to an
	 * activity that has finished.
	 */
	public static WrapperActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// 横屏 0，竖屏 1
		if (UserInforApplication.getInstance().getmScreenOrientation() == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		int functionCode = getIntent().getIntExtra(FunctionConfig.FUNCTION_CODE, 0);
		Log.i("lk_sdk", "WrapperActivity function_code:" + functionCode);
		switch (functionCode) {
		case FunctionConfig.FUNCTION_CODE_LOGIN:
			new PlayFunLoginDialog(this).show();
			break;
		case FunctionConfig.FUNCTION_CODE_PAY:
			new PlayfunPayMainDialog(this).show();
			break;
		case FunctionConfig.FUNCTION_CODE_QUIT:
			new PlayfunQuitDialog(this).show();
			break;
		case FunctionConfig.FUNCTION_CODE_BIND_ACCOUNT:
			new PlayfunBindAccountDialog(this).show();
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mycard 支付结果
		MyCardPay.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
