/*
 * Full-window splash image shown as a dialog over the given activity.
 */
package com.taldatec.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageView;

import com.taldatec.sdk.util.ResourceManager;

/**
 * 欢迎界面
 */
public class SplashPage extends Dialog {

	private Activity mActivity;

	public SplashPage(Activity activity) {
		super(activity, ResourceManager.lk_sdk_dialog_style);
		mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(mActivity);
		image.setImageResource(ResourceManager.lk_sdk_splash);
		setContentView(image);
		// Not cancellable, so back does not close it; the code that shows it must dismiss it.
		setCancelable(false);
	}
}
