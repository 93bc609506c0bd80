/*
 * A dialog in the SDK's dialog style that shows a progress bar and an account name, used for the
 * Facebook nickname while register and login run.
 */
package com.taldatec.sdk.playfun.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldatec.sdk.util.ResourceManager;

public class ShowLoadingDialog extends Dialog {

	private ProgressBar mProgressBar;
	private TextView mTextView;
	private String mAccount;

	public ShowLoadingDialog(Context context,String account) {
		super(context,ResourceManager.lk_sdk_dialog_style);
		mAccount = account;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(
				ResourceManager.lk_sdk_logining_dialog_xml, null);
		setContentView(view);
		mProgressBar = (ProgressBar) view
				.findViewWithTag("lk_playfun_progressbar");
		mTextView = (TextView) view.findViewWithTag("lk_playfun_account");
		// The text is set in onCreate, so the name given to the constructor appears the first time
		// the dialog is shown.
		mTextView.setText(mAccount);
	}
}
