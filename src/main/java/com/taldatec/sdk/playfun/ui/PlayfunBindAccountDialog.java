/*
 * Dialog that binds the current visitor account to an email account. After the form checks pass,
 * it stores the email and password in UserInforApplication, looks up the newest visitor name
 * through DBManager and passes it, with this dialog and the progress bar, to PlayfunAccountBind.
 * The back key clears the pay flag, closes the dialog and finishes the host activity.
 */
package com.taldatec.sdk.playfun.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.util.CharsWatcher;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;

/**
 * 游客绑定邮箱账号
 */
public class PlayfunBindAccountDialog extends Dialog implements View.OnClickListener {

	private Activity mWrapperActivity;
	private EditText mEmail;
	private EditText mPassword;
	private ProgressBar mProgressBar;

	public PlayfunBindAccountDialog(Activity activity) {
		super(activity, ResourceManager.lk_sdk_dialog_style);
		mWrapperActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(ResourceManager.lk_sdk_bind_account_dialog_xml, null);
		setContentView(view);
		mEmail = (EditText) view.findViewWithTag("lk_sdk_bind_email_edittext");
		mEmail.addTextChangedListener(new CharsWatcher(mEmail));
		mPassword = (EditText) view.findViewWithTag("lk_sdk_bind_password_edittext");
		mProgressBar = (ProgressBar) view.findViewWithTag("lk_playfun_progressbar");
		view.findViewWithTag("lk_sdk_bind_button").setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String email = mEmail.getText().toString();
		String password = mPassword.getText().toString();
		// Checks stop at the first failure: empty fields, email format, then network; unlike the
		// register dialog, there is no password confirmation.
		if (email.equals("") || password.equals("")) {
			toast("lk_sdk_account_password_no_null");
		} else if (!PublicToolUtil.checkEmail(email)) {
			toast("lk_sdk_input_illegal_hint");
		} else if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity)) {
			toast("lk_sdk_network_hint");
		} else {
			UserInforApplication.getInstance().setmPassportName(email);
			UserInforApplication.getInstance().setPassword(password);
			DBManager dbManager = new DBManager(mWrapperActivity);
			// With no visitor row this is an empty name, which is still passed on.
			String visitorName = dbManager.queryVisitor().getUsername();
			// The database is opened only for this lookup and closed at once.
			dbManager.closeDB();
			// Shown here; this dialog never hides it again.
			mProgressBar.setVisibility(View.VISIBLE);
			PlayfunAccountBind.getInstance().playfunBindAccount(visitorName, mWrapperActivity,
					mProgressBar, this);
		}
	}

	/**
	 * Takes a string resource name, not the text itself.
	 */
	private void toast(String name) {
		Toast.makeText(mWrapperActivity, ResourceManager.getStringValue(mWrapperActivity, name),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the register dialog, repeat events are not filtered.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UserInforApplication.getInstance().setmPay(false);
			dismiss();
			mWrapperActivity.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
