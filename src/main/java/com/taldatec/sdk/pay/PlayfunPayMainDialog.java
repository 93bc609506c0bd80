/*
 * Payment choice dialog that shows the product description and amount held in UserInforApplication
 * and offers two providers. A click hands the host activity and progress bar to MyCardPay or
 * PlayfunDgdPay; the back view and the hardware back key both cancel through the shared pay
 * listener, then close the dialog and finish the host activity.
 */
package com.taldatec.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;

/**
 * 支付界面 (WrapperActivity 65540)：商品与金额，MyCard 及台湾大哥大支付
 */
public class PlayfunPayMainDialog extends Dialog implements View.OnClickListener {

	/**
	 * Set by the constructor, so it refers to the most recently created dialog.
	 */
	public static PlayfunPayMainDialog mInstance;

	private Activity mWrapperActivity;

	private Button mMyCardButton;

	private ProgressBar mProgressBar;

	public PlayfunPayMainDialog(Activity activity) {
		super(activity, ResourceManager.lk_sdk_dialog_style);
		mWrapperActivity = activity;
		mInstance = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up by tag, so the layout must tag each one with exactly these names.
		View view = getLayoutInflater().inflate(ResourceManager.lk_sdk_pay_dialog_xml, null);
		setContentView(view);
		((TextView) view.findViewWithTag("lk_sdk_pay_product")).setText(ResourceManager.getStringValue(
				mWrapperActivity, "lk_sdk_pay_product") + UserInforApplication.getInstance().getmProductDesc());
		((TextView) view.findViewWithTag("lk_sdk_pay_amount")).setText(ResourceManager.getStringValue(
				mWrapperActivity, "lk_sdk_pay_amount") + UserInforApplication.getInstance().getmAmount());
		mProgressBar = (ProgressBar) view.findViewWithTag("lk_sdk_pay_progressbar");
		mMyCardButton = (Button) view.findViewWithTag("lk_sdk_pay_mycard");// MyCard支付
		mMyCardButton.setOnClickListener(this);
		view.findViewWithTag("lk_sdk_pay_twm").setOnClickListener(this);// 台湾大哥大支付
		view.findViewWithTag("lk_sdk_pay_back").setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view tag; any tag other than the two providers, which here is the back
		// view, cancels.
		if (v.getTag().equals("lk_sdk_pay_mycard")) {
			MyCardPay.getInstance().myCardPay(mWrapperActivity, mMyCardButton, mProgressBar);
		} else if (v.getTag().equals("lk_sdk_pay_twm")) {
			PlayfunDgdPay.getInstance().dgdPay(mWrapperActivity, mProgressBar, this);
		} else {
			onBackPressed();
		}
	}

	// 返回：取消支付并关闭支付界面
	@Override
	public void onBackPressed() {
		LKPayListener listener = UserInforApplication.getInstance().getPayListener();
		// The cancel callback is skipped when no pay listener is set, but the dialog still closes.
		if (listener != null) {
			listener.onCancel("");
		}
		dismiss();
		mWrapperActivity.finish();
	}
}
