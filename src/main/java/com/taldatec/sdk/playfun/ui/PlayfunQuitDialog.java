/*
 * Quit confirmation that cannot be cancelled, so the user must pick one of its two buttons.
 */
package com.taldatec.sdk.playfun.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;

/**
 * 退出游戏确认
 */
public class PlayfunQuitDialog extends Dialog implements View.OnClickListener {

	private Activity mWrapperActivity;

	public PlayfunQuitDialog(Activity activity) {
		super(activity, ResourceManager.lk_sdk_dialog_style);
		mWrapperActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(ResourceManager.lk_sdk_quit_dialog_xml, null);
		setContentView(view);
		setCancelable(false);
		view.findViewWithTag("lk_sdk_quit_confirm").setOnClickListener(this);
		view.findViewWithTag("lk_sdk_quit_cancel").setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons first close the dialog and finish the host activity, then report to the
		// quit listener: confirm gives onSuccess("quit"), cancel gives onFailed(0).
		dismiss();
		mWrapperActivity.finish();
		if (v.getTag().equals("lk_sdk_quit_confirm")) {
			// The quit listener must be set before this dialog is shown, since both branches call
			// it without a null check.
			UserInforApplication.getInstance().getmQuitListener().onSuccess("quit");
		} else {
			UserInforApplication.getInstance().getmQuitListener().onFailed(0);
		}
	}
}
