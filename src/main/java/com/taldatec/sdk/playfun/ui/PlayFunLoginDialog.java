/*
 * Shows the account login dialog inside a host activity and routes each button to a login path:
 * visitor or account login through PlayFunLoginingDialog, third-party login through
 * PlayfunThirdLoginActivity, registration through PlayFunRegister, and a password-retrieval dialog
 * that sends an email request on a background ConnectThread. The constructor loads saved users
 * from DBManager before onCreate runs, so the first saved entry can prefill the fields. The
 * visitor, account and one third-party path record their choice under "loginType" in the
 * "lk_sdk_configuration" preferences. 300 ms after creation, initLogin reads that value to replay
 * the last path. Entered credentials pass on through the UserInforApplication singleton, and email
 * results return through the handler field.
 */
package com.taldatec.sdk.playfun.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.Crypto;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.listener.LKSendEmailListener;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.platform.UserBean;
import com.taldatec.sdk.util.CharsWatcher;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.util.Base64;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PlayFunLoginDialog extends Dialog implements View.OnClickListener {

	private TextView mRegister;

	private Button mLoginButton;

	private EditText mUserid;

	private Button mShiwanButton;

	private ImageButton mFaceBookLogin;

	private ImageButton mGoogleLogin;

	private EditText mPassword;

	private TextView mRetrievePassword;

	/**
	 * Codes the email listener puts in Message.what so handler can tell a sent email from a failed
	 * one.
	 */
	protected static final int SEND_EMAIL_FAIL = -1;
	protected static final int SEND_EMAIL_SUCCESS = 1;

	/**
	 * Kept as a field because the retrieval dialog's cancel and confirm buttons route back into
	 * this onClick, which must dismiss it.
	 */
	private Dialog mDialog;

	/**
	 * Null until the retrieval dialog is first opened, which the confirm branch checks before
	 * reading it.
	 */
	private EditText mPasswordFindEditText;

	/**
	 * Saved users read from the database; only index 0 is used to prefill the login fields.
	 */
	private List<UserBean> mHistoryList;

	/**
	 * Host activity used as the context for toasts, preferences, child dialogs and intents; it is
	 * finished when back is pressed.
	 */
	private Activity mWrapperActivity;

	/**
	 * Loads the saved user list here, before onCreate, because onCreate reads mHistoryList to
	 * prefill the fields.
	 */
	public PlayFunLoginDialog(Activity activity) {
		super(activity, ResourceManager.lk_sdk_dialog_style);
		mWrapperActivity = activity;
		Log.i("lk_sdk", "PlayFunLoginDialog 构造函数");
		setUserList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("lk_sdk", "PlayFunLoginDialog onCreate");
		View view = getLayoutInflater().inflate(
				ResourceManager.lk_sdk_playfun_login_dialog_xml, null);

		setContentView(view);
		Log.i("lk_sdk", "PlayFunLoginDialog onCreate show view");
		// Views are looked up by tag, and onClick dispatches on the same tag strings, so a tag
		// renamed in the layout must also be renamed there.
		mRegister = (TextView) view
				.findViewWithTag("lk_sdk_login_dialog_register_button");// 注册按钮

		mLoginButton = (Button) view
				.findViewWithTag("lk_sdk_login_dialog_login_button");// 登录按钮

		mUserid = (EditText) view
				.findViewWithTag("lk_sdk_login_dialog_userid_edittext");
		mUserid.addTextChangedListener(new CharsWatcher(mUserid));

		mPassword = (EditText) view
				.findViewWithTag("lk_sdk_login_dialog_password_edittext");
		mRetrievePassword = (TextView) view
				.findViewWithTag("lk_sdk_login_dialog_retrievepassword_textview");
		mFaceBookLogin = (ImageButton) view.findViewWithTag("lk_sdk_facebook_login");
		mGoogleLogin = (ImageButton) view.findViewWithTag("lk_sdk_google_login");
		mShiwanButton = (Button) view.findViewWithTag("lk_quick_login_shiwan");
		
		mShiwanButton.setOnClickListener(this);
		mFaceBookLogin.setOnClickListener(this);
		mGoogleLogin.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		mRetrievePassword.setOnClickListener(this);
		Log.i("lk_sdk",
				"PlayFunLoginDialog passportName:"
						+ UserInforApplication.getInstance().getmPassportName());
		// Prefills only when the first saved username is non-empty and passes checkEmail;
		// otherwise both fields keep the layout's initial text.
		if (mHistoryList.size() > 0) {
			if (!TextUtils.isEmpty(mHistoryList.get(0).getUsername())
					&& PublicToolUtil.checkEmail(mHistoryList.get(0)
							.getUsername())) {
				mUserid.setText(mHistoryList.get(0).getUsername());

				if (TextUtils.isEmpty(mHistoryList.get(0).getPassword())) {
					mPassword.setText("");
				} else {
					// The saved password is decoded from Base64 back into an object and its
					// toString is shown; an empty saved password clears the field instead.
					mPassword.setText(Base64.decodeToObject(
							mHistoryList.get(0).getPassword()).toString());
				}
				// Puts the caret after the prefilled username, so a 13-character address leaves it
				// at position 13.
				mUserid.setSelection(mHistoryList.get(0).getUsername().length());
			}
		}
		// The delayed post runs after this method returns, so the prefill above has finished
		// before initLogin copies the fields.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initLogin();
			}}, 300);
	}

	/**
	 * Replays the path saved under "loginType". "visitor" starts visitor login, and "lklogin"
	 * copies the fields and logs in only if both are non-empty. The two third-party values open
	 * PlayfunThirdLoginActivity. An empty or unknown value does nothing and leaves the dialog for
	 * manual input, and any exception is printed and swallowed.
	 */
	private void initLogin() {
		try {

			SharedPreferences preferences = mWrapperActivity
					.getSharedPreferences("lk_sdk_configuration",
							Context.MODE_PRIVATE);
			String loginType = preferences.getString("loginType", "");
			SharedPreferences.Editor editor = preferences.edit();
			if (loginType.equals("visitor")) {
				PlayFunLoginingDialog loginingDialog = new PlayFunLoginingDialog(mWrapperActivity, PlayFunLoginDialog.this, true);
				loginingDialog.show();
				editor.putString("loginType", "visitor");
				editor.commit();
			} else if (loginType.equals("lklogin")) {
				initView();
				// Checks the values initView just copied, so a prefill skipped by the checkEmail
				// test leaves them empty and shows the toast instead of logging in.
				if (!TextUtils.isEmpty(UserInforApplication.getInstance().getPassword())
						&& !TextUtils.isEmpty(UserInforApplication.getInstance().getmPassportName()) )
				{
					PlayFunLoginingDialog loginingDialog = new PlayFunLoginingDialog(mWrapperActivity, PlayFunLoginDialog.this, false);
					loginingDialog.show();
					editor.putString("loginType", "lklogin");
					editor.commit();
				}else{
				Toast.makeText(mWrapperActivity,
						mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_account_password_no_null),
						Toast.LENGTH_SHORT).show();
				}
			} else if (loginType.equals("facebook")) {
				Intent intent = new Intent(mWrapperActivity, PlayfunThirdLoginActivity.class);
				intent.putExtra("login_type", "facebook");

				mWrapperActivity.startActivity(intent);
				editor.putString("loginType", "facebook");
				editor.commit();

			} else if (loginType.equals("google")) {
				Intent intent = new Intent(mWrapperActivity, PlayfunThirdLoginActivity.class);
				intent.putExtra("login_type", "google");

				mWrapperActivity.startActivity(intent);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the current username and password text into the UserInforApplication singleton. Both
	 * the login button and the replay path call it just before checking or starting account login,
	 * so the singleton matches the fields at that moment.
	 */
	private void initView() {
		String username=mUserid.getText().toString();
		String password=mPassword.getText().toString();
		UserInforApplication.getInstance().setmPassportName(username);
		UserInforApplication.getInstance().setPassword(password);
	}

	/**
	 * Dispatches on the clicked view's tag string, covering this dialog's buttons and the
	 * retrieval dialog's cancel and confirm buttons. Every view registered here needs a non-null
	 * tag, and a tag matching no branch is ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v.getTag().equals("lk_sdk_login_dialog_register_button")) {// 如果注册按钮
			// Registration needs a network; without one only the network hint toast appears.
			if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity)) {
				Toast.makeText(
						mWrapperActivity,
						mWrapperActivity.getResources().getString(
								ResourceManager.lk_sdk_network_hint),Toast.LENGTH_SHORT)
						.show();
			} else {
				PlayFunRegister register = new PlayFunRegister(mWrapperActivity, PlayFunLoginDialog.this);
				register.show();
			}

		} else if(v.getTag().equals("lk_quick_login_shiwan")){
			try {
				// true is passed for the visitor path here and in initLogin; the account paths
				// pass false.
				PlayFunLoginingDialog loginingDialog = new PlayFunLoginingDialog(mWrapperActivity, PlayFunLoginDialog.this, true);
				loginingDialog.show();
				SharedPreferences preferences = mWrapperActivity.getSharedPreferences("lk_sdk_configuration",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("loginType", "visitor");
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(v.getTag().equals("lk_sdk_facebook_login")){
			Intent intent = new Intent(mWrapperActivity, PlayfunThirdLoginActivity.class);
			intent.putExtra("login_type", "facebook");

			mWrapperActivity.startActivity(intent);
			try {
				SharedPreferences preferences = mWrapperActivity.getSharedPreferences("lk_sdk_configuration",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("loginType", "facebook");
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(v.getTag().equals("lk_sdk_google_login")){
			Intent intent = new Intent(mWrapperActivity, PlayfunThirdLoginActivity.class);
			intent.putExtra("login_type", "google");

			mWrapperActivity.startActivity(intent);
		}else if (v.getTag().equals("lk_sdk_login_dialog_login_button")) {// 如果登录按钮
			// Both fields must be non-empty before the network check. With no network, the hint
			// toast shows and the saved loginType is left unchanged.
			if (!mUserid.getText().toString().equals("")
					&& !mPassword.getText().toString().equals("")) {
				if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity)) {
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity.getResources().getString(
									ResourceManager.lk_sdk_network_hint),Toast.LENGTH_SHORT)
							.show();
				} else {
					initView();
					PlayFunLoginingDialog loginingDialog = new PlayFunLoginingDialog(mWrapperActivity, PlayFunLoginDialog.this, false);
					loginingDialog.show();
					try {
						SharedPreferences preferences = mWrapperActivity.getSharedPreferences("lk_sdk_configuration",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("loginType", "lklogin");
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The two conditions are complements, so each click runs either the login branch above
			// or this empty-field toast, never both.
			if (mUserid.getText().toString().equals("")
					|| mPassword.getText().toString().equals("")) {
				Toast.makeText(
						mWrapperActivity,
						mWrapperActivity
								.getResources()
								.getString(
										ResourceManager.lk_sdk_account_password_no_null),
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.getTag().equals(
				"lk_sdk_login_dialog_retrievepassword_textview")) {// 如果密码找回

			// The retrieval dialog is rebuilt on every click, replacing the previous mDialog and
			// mPasswordFindEditText references.
			mDialog = new Dialog(mWrapperActivity, ResourceManager.lk_sdk_dialog_style);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = getLayoutInflater().inflate(
					ResourceManager.lk_sdk_findpassword_hint, null);
			mDialog.setContentView(view);
			mDialog.show();
			mPasswordFindEditText = (EditText) view.findViewWithTag("lk_sdk_email_account_input");
			// Both buttons use this dialog as their listener, so their clicks come back through
			// the tag dispatch below.
			view.findViewWithTag("lk_sdk_cancel_send_email").setOnClickListener(this);
			view.findViewWithTag("lk_sdk_confirm_send_email").setOnClickListener(this);

		} else if (v.getTag().equals("lk_sdk_cancel_send_email")) {
			if (mDialog!= null) {
				mDialog.dismiss();
			}
		} else if (v.getTag().equals("lk_sdk_confirm_send_email")) {
			// An empty address shows a prompt and keeps the dialog open; otherwise the request
			// starts and the dialog closes.
			if (mDialog != null && mPasswordFindEditText != null) {
				if (TextUtils.isEmpty(mPasswordFindEditText.getText().toString())) {
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity.getResources().getString(
									ResourceManager.lk_playfun_email_account),Toast.LENGTH_SHORT).show();
				}else{
					// sendEmail reads the input before dismiss and hands the request to a thread,
					// so closing does not wait for the server.
					sendEmail();
					mDialog.dismiss();
				}
			}

		}

	}

	/**
	 * Replaces the list with whatever queryUserBean returns and publishes it to
	 * UserInforApplication before closing the database.
	 */
	private void setUserList() {
		mHistoryList = new ArrayList<UserBean>();
		DBManager dbManager = new DBManager(mWrapperActivity);
		mHistoryList = dbManager.queryUserBean();
		UserInforApplication.getInstance().setUserList(mHistoryList);
		dbManager.closeDB();
	}

	/**
	 * Lists saved usernames from mHistoryList and shows a row's image only when its name equals
	 * the current username field; getItem returns null, so callers must work by position.
	 */
	class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mHistoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The first inflate caches the three tagged views in a ViewHolder stored as the row's
			// tag; recycled rows reuse it without further lookups.
			if (convertView == null) {
				convertView = mInflater
						.inflate(ResourceManager.lk_sdk_login_dialog_userlist_xml,null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewWithTag("lk_sdk_history_logo_imageview");

				holder.userName = (TextView) convertView
						.findViewWithTag("lk_sdk_login_dialog_user_account");

				holder.button = (ImageButton) convertView.findViewWithTag("lk_sdk_username_del_button");
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.userName.setText(mHistoryList.get(position).getUsername());
			if (holder.userName.getText().toString().equals(mUserid.getText().toString())) {
				holder.imageView.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps every row's layout the same width whether or
				// not it is marked.
				holder.imageView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	public final class ViewHolder {
		public ImageView imageView;
		public TextView userName;
		public ImageButton button;
	}

	/**
	 * The back key clears the user-center and pay flags, dismisses the dialog and finishes the
	 * host activity, then still passes the event to Dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			UserInforApplication.getInstance().setmUsercenter(false);
			UserInforApplication.getInstance().setmPay(false);
			dismiss();
			mWrapperActivity.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the positional parameters for ACTION_SEND_EMAIL in order: lower-cased email, numeric
	 * app id, device IP, and a Base64 key from Crypto.generateKey. The key is built from the email
	 * as typed plus the current millis. parseInt throws if the app id is not numeric.
	 */
	private void sendEmail() {
		Vector<Object> params = new Vector<Object>();
		params.addElement(mPasswordFindEditText.getText().toString()
				.toLowerCase());
		params.addElement(Integer.parseInt(LkAppInfor.getInstance()
				.getmAppId()));
		// fall back to a fixed address when the device IP is unknown
		if (PublicToolUtil.getPhoneIp(mWrapperActivity).equals("")) {
			params.addElement("203.0.113.50");
		} else {
			params.addElement(PublicToolUtil.getPhoneIp(mWrapperActivity));
		}

		// DONT_BREAK_LINES keeps the encoded key on one line inside the request.
		params.addElement(Base64.encodeBytes(Crypto.generateKey(mWrapperActivity,
				mPasswordFindEditText.getText().toString(),
				String.valueOf(System.currentTimeMillis())),
				Base64.DONT_BREAK_LINES));

		ConnectThread cThread = new ConnectThread(
				ConnectContent.ACTION_SEND_EMAIL, params, mEmailListener,mWrapperActivity);
		cThread.start();
	}

	/**
	 * Callbacks are turned into Messages and posted to handler, so the toasts run on the thread
	 * that built the dialog, not on ConnectThread.
	 */
	private LKSendEmailListener mEmailListener = new LKSendEmailListener() {

		@Override
		public void onSuccess(String data) {
			Message msg = new Message();
			msg.what = SEND_EMAIL_SUCCESS;
			handler.sendMessage(msg);

		}

		@Override
		public void onFailed(int errorCode) {
			Message msg = new Message();
			msg.what = SEND_EMAIL_FAIL;
			// The error code is boxed into obj; handler reads it back through toString and
			// parseInt.
			msg.obj = errorCode;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Created with the looper of the thread that constructed the dialog. A success always toasts,
	 * while a failure toasts only for code -202 and is otherwise dropped.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_EMAIL_SUCCESS:// 发送邮件成功
				Toast.makeText(
						mWrapperActivity,
						mWrapperActivity.getResources().getString(
								ResourceManager.lk_sdk_check_email),Toast.LENGTH_SHORT)
						.show();
				break;

			case SEND_EMAIL_FAIL:// 发送邮件失败
				// For example, onFailed(-202) stores Integer -202, whose toString "-202" parses
				// back to -202 and shows the send-failure toast.
				if (Integer.parseInt(msg.obj.toString()) == -202) {
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity.getResources().getString(
									ResourceManager.lk_sdk_send_email_fail),Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}

		};
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
