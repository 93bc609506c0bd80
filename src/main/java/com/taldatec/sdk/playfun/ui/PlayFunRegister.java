/*
 * Dialog that registers a new email account and, on success, logs it in. onClick validates the
 * form and calls register, which builds an ordered parameter list and starts a ConnectThread
 * reporting to mRegisterListener. That listener only posts messages; handler then either opens the
 * logging-in dialog or shows a toast chosen by the error code.
 */
package com.taldatec.sdk.playfun.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.base.Crypto;
import com.lk.sdk.Utils;
import com.taldatec.sdk.listener.LKRandomRegisterListener;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.util.Base64;
import com.taldatec.sdk.util.CharsWatcher;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.util.MD5;

import java.util.Vector;

/**
 * 注册新的邮箱账号，注册成功后直接登录
 */
public class PlayFunRegister extends Dialog implements View.OnClickListener {

	protected static final int REGISTER_SUCCESS = 1;
	protected static final int REGISTER_FAIL = -1;
	// 账号已存在
	protected final int ACCOUNT_IS_EXIST = -1407;

	private Activity mWrapperActivity;
	/**
	 * Previous dialog: reshown on back and handed to the logging-in dialog after success.
	 */
	private Dialog mLastDialog;
	private EditText mEmail;
	private EditText mPassword;
	private EditText mConfirmPassword;

	public PlayFunRegister(Activity activity, Dialog dialog) {
		super(activity, ResourceManager.lk_sdk_dialog_style);
		mWrapperActivity = activity;
		mLastDialog = dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(ResourceManager.lk_sdk_register_dialog_xml, null);
		setContentView(view);
		mEmail = (EditText) view.findViewWithTag("lk_sdk_register_email_edittext");
		mEmail.addTextChangedListener(new CharsWatcher(mEmail));
		mPassword = (EditText) view.findViewWithTag("lk_sdk_register_password_edittext");
		mConfirmPassword = (EditText) view.findViewWithTag("lk_sdk_register_confirm_edittext");
		view.findViewWithTag("lk_sdk_register_button").setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String email = mEmail.getText().toString();
		String password = mPassword.getText().toString();
		// Checks run in order and stop at the first failure, which gets one toast: empty fields,
		// email format, password match, then network.
		if (email.equals("") || password.equals("")) {
			toast(ResourceManager.getStringValue(mWrapperActivity, "lk_sdk_account_password_no_null"));
		} else if (!PublicToolUtil.checkEmail(email)) {
			toast(ResourceManager.getStringValue(mWrapperActivity, "lk_sdk_input_illegal_hint"));
		} else if (!password.equals(mConfirmPassword.getText().toString())) {
			toast(ResourceManager.getStringValue(mWrapperActivity, "lk_sdk_password_not_same"));
		} else if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity)) {
			toast(ResourceManager.getStringValue(mWrapperActivity, "lk_sdk_network_hint"));
		} else {
			register(email, password);
		}
	}

	private void register(String email, String password) {
		// Stored in the shared UserInforApplication before the request is sent, whatever its
		// outcome.
		UserInforApplication.getInstance().setmPassportName(email);
		UserInforApplication.getInstance().setPassword(password);
		// Order is positional: email, encrypted credential hash, account type 1, app id, device
		// id, IP, encrypted email.
		Vector<Object> params = new Vector<Object>();
		params.addElement(email);
		try {
			// MD5 of the email, a space and the password, encrypted with the current time and
			// Base64-encoded on one line.
			params.addElement(Base64.encodeBytes(Crypto.generateKey(mWrapperActivity,
					MD5.getMD5(email + " " + password), String.valueOf(System.currentTimeMillis())), Base64.DONT_BREAK_LINES));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.addElement(1);// 正式账号为1
		// Needs a numeric app id in LkAppInfor; an empty or non-numeric one throws
		// NumberFormatException here.
		params.addElement(Integer.parseInt(LkAppInfor.getInstance().getmAppId()));
		params.addElement(Utils.id(mWrapperActivity));
		// When no IPv4 address is found, a fixed address is sent instead.
		if (PublicToolUtil.getPhoneIp(mWrapperActivity).equals("")) {
			params.addElement("203.0.113.50");
		} else {
			params.addElement(PublicToolUtil.getPhoneIp(mWrapperActivity));
		}
		params.addElement(Base64.encodeBytes(Crypto.generateKey(mWrapperActivity, email,
				String.valueOf(System.currentTimeMillis())), Base64.DONT_BREAK_LINES));
		new ConnectThread(ConnectContent.ACTION_RANDOM_REGISTER, params, mRegisterListener,
				mWrapperActivity).start();
	}

	private LKRandomRegisterListener mRegisterListener = new LKRandomRegisterListener() {

		@Override
		public void onSuccess(String info) {
			// Callbacks only post to handler, so the UI work there runs on the thread that created
			// this dialog.
			handler.sendEmptyMessage(REGISTER_SUCCESS);
		}

		@Override
		public void onFailed(int code) {
			Message msg = new Message();
			msg.what = REGISTER_FAIL;
			// The int is boxed into obj; handler reads it back with toString and parseInt, e.g.
			// -1407 becomes "-1407" and then -1407 again.
			msg.obj = code;
			handler.sendMessage(msg);
		}
	};

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REGISTER_SUCCESS:
				dismiss();
				if (UserInforApplication.getInstance().getmSendRegisterListener() != null) {
					UserInforApplication.getInstance().getmSendRegisterListener().onSuccess("1");
				}
				SharedPreferences.Editor editor = mWrapperActivity.getSharedPreferences(
						"lk_sdk_configuration", Context.MODE_PRIVATE).edit();
				// Records lklogin as the login type in the same preferences file Utils uses for
				// the device id.
				editor.putString("loginType", "lklogin");
				editor.commit();
				// 注册成功后登录
				new PlayFunLoginingDialog(mWrapperActivity, mLastDialog, false).show();
				break;
			case REGISTER_FAIL:
				int code = Integer.parseInt(msg.obj.toString());
				if (code == ACCOUNT_IS_EXIST) {
					toast(ResourceManager.getStringValue(mWrapperActivity, "lk_sdk_account_is_exist"));
				} else if (code == -202) {
					toast("網路連接異常,請重新登入");
				} else {
					toast(ResourceManager.getStringValue(mWrapperActivity, "lk_sdk_register_fail"));
				}
				break;
			}
		}
	};

	private void toast(String text) {
		Toast.makeText(mWrapperActivity, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats are ignored so holding back acts only once; the event still goes on to the base
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 返回登录界面
			dismiss();
			mLastDialog.show();
		}
		return super.onKeyDown(keyCode, event);
	}
}
