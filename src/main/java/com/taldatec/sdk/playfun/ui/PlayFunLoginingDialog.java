/*
 * Shows a progress dialog that logs a user in, either with the stored passport name and password
 * or, in trial mode, as a visitor or through the account bound to the device. After a short delay
 * onCreate picks one path, and each path sends its request on a ConnectThread with a listener.
 * Every listener only stores the error code in mReturnMsg and posts a message code to
 * myMessageHandler, so all UI changes, database writes and SDK callbacks happen inside that
 * handler. A visitor with no stored account is first registered and then logged in with the
 * returned credentials. On success the login listener held by UserInforApplication receives a JSON
 * summary, and a history row is saved through DBManager.
 */
package com.taldatec.sdk.playfun.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.Crypto;
import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.listener.LKBindAccountListener;
import com.taldatec.sdk.listener.LKGetVisitorAccountListener;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.listener.LKVisitorRegisterListener;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.util.Base64;
import com.taldatec.util.MD5;
import com.lk.sdk.Utils;

import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayFunLoginingDialog extends Dialog {
	protected static int SDK_NOT_INIT = 65537;
	protected static int LOGIN_CANCEL = 2;

	/**
	 * Message codes for myMessageHandler. They share one switch with the GET_BIND_ACCOUNT_FAIL
	 * field below, so every code used there must have a distinct value.
	 */
	protected static final int GUI_STOP_START_DIALOG = 1;
	protected static final int GET_BIND_ACCOUNT_SUCCESS = 3;// 获取bindAccount 成功
	protected static final int GUI_STOP_FAILE = -1;
	protected static final int VISITOR_REGISTER_FAIL = 6;
	protected static final int VISITOR_REGISTER_SUCCESS = 7;
	protected static final int VISITOR_GET_ACCOUNT_SUCCESS = 8;
	protected static final int VISITOR_GET_ACCOUNT_FAIL = 9;
	// 调用获取绑定数据失败
	protected final int GET_BIND_ACCOUNT_FAIL = 2;
	// 账号不合法
	protected final int ACCOUNT_IS_NOT_LEGAL = -100;
	// 密码与账号不匹配
	protected final int PASSWORD_NOT_MATCH_ACCOUNT = -1402;
	// 账号不存在
	protected final int ACCOUNT_NO_EXIST = -1201;
	// 用户注销了
	protected final int ACCOUNT_IS_LOGOUT = -1100;
	private String TAG = "lk_sdk_hanguo";
	private TextView mTextView;

	private ProgressBar mProgressBar;
	/**
	 * Chosen once in the constructor and read when the delayed start runs: true takes the visitor
	 * or bound-account path, false takes the password login.
	 */
	private boolean mIsTrial = false;// 是否试玩 true 试玩
	/**
	 * Set by trialLogin before any reply is handled. It decides whether a successful login marks
	 * UserInforApplication as logged in and whether the history row is flagged as a visitor.
	 */
	private boolean isVisitorLogin = false;

	/**
	 * Error code written by a listener's onFailed just before it posts a failure message. The
	 * handler reads it to choose which toast to show.
	 */
	private int mReturnMsg = 0;

	private Activity mWrapperActivity;
	/**
	 * The dialog that opened this one. The back key shows it again, and only once.
	 */
	private Dialog mLastDialog;

	public PlayFunLoginingDialog(Activity context) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		mWrapperActivity = context;
	}

	/**
	 * isTrial selects the visitor or bound-account flow instead of the password login. dialog may
	 * be null, in which case the back key only closes this dialog.
	 */
	public PlayFunLoginingDialog(Activity context, Dialog dialog,
			boolean isTrial) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		mIsTrial = isTrial;
		mWrapperActivity = context;
		mLastDialog = dialog;
	}

	/**
	 * 进行登录操作时调用
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(
				ResourceManager.lk_sdk_logining_dialog_xml, null);
		setContentView(view);
		mProgressBar = (ProgressBar) view
				.findViewWithTag("lk_playfun_progressbar");
		mTextView = (TextView) view.findViewWithTag("lk_playfun_account");
		String username = UserInforApplication.getInstance().getmPassportName();
		// The label shows the passport name only when it passes the email check and this is not a
		// trial. Otherwise it shows a fixed greeting. If the name is empty, the label keeps
		// whatever text the layout gives it.
		if (!TextUtils.isEmpty(username)) {
			if (PublicToolUtil.checkEmail(username) && !mIsTrial) {
				mTextView.setText(username);
			} else {
				mTextView.setText("親愛的用戶您好");
			}
		}
		Log.i("lk_sdk", "playfun logining:" + mIsTrial);
		Handler handler = new Handler();
		// The login starts 1500 ms after creation. Because the task checks isShowing() first,
		// pressing back during that delay cancels the login before any request is sent.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 用户已按返回键取消登录
				if (!isShowing()) {
					return;
				}
				if (mIsTrial) {
					trialLogin();
				} else
					login();
			}

		}, 1500);
	}

	private void trialLogin() {
		DBManager dbManager = new DBManager(mWrapperActivity);
		// queryVisitor is called once for the name and once for the password. The database is
		// closed before the network step begins.
		String username = dbManager.queryVisitor().getUsername();
		String password = dbManager.queryVisitor().getPassword();
		dbManager.closeDB();
		if (UserInforApplication.getInstance().ismVisotor()) {
			// A visitor with no stored name has no account yet, so it registers first, and
			// VISITOR_REGISTER_SUCCESS then continues with visitorLogin. A stored visitor logs in
			// right away with its saved password, which is decoded back into a string.
			if (TextUtils.isEmpty(username)) {
				Log.i(TAG, "visitor first login");
				visitorFirstLogin();
				isVisitorLogin = true;
			} else {

				UserInforApplication.getInstance().setmPassportName(username);
				UserInforApplication.getInstance().setPassword(
						Base64.decodeToObject(password).toString());
				Log.i(TAG, UserInforApplication.getInstance().getmPassportName());
				isVisitorLogin = true;
				visitorLogin();
			}
		} else {
			// If the visitor flag is not set, the trial looks up the account bound to this device.
			// That path only ends in the bound-name alert or a failure toast; it never reaches the
			// login success case.
			isVisitorLogin = false;
			findBindAccout();
		}
	}

	// 查询设备绑定的账号
	private void findBindAccout() {
		// Parameters are positional: device id, numeric app id, phone IP or a fixed fallback
		// string when it is empty, then a Base64 key built from the device id and the current
		// time. Integer.parseInt throws if the app id is not numeric.
		Vector params = new Vector();
		// 获取绑定信息
		params.add(Utils.id(mWrapperActivity));
		params.add(Integer.parseInt(LkAppInfor.getInstance().getmAppId()));

		if (PublicToolUtil.getPhoneIp(mWrapperActivity).equals(""))
			params.addElement("203.0.113.50");
		else
			params.addElement(PublicToolUtil.getPhoneIp(mWrapperActivity));
		params.addElement(Base64.encodeBytes(Crypto.generateKey(
				mWrapperActivity, Utils.id(mWrapperActivity),
				String.valueOf(System.currentTimeMillis())), Base64.DONT_BREAK_LINES));
		ConnectThread cThread = new ConnectThread(ConnectContent.FIND_BIND_ACCOUNT,
				params, lkBindAccountListener, mWrapperActivity);
		cThread.start();
	}

	/**
	 * Logs in with the passport name and password already placed in UserInforApplication, by
	 * trialLogin or by the registration reply. The reply goes to mListener, the same listener the
	 * password login uses.
	 */
	private void visitorLogin() {
		String username = UserInforApplication.getInstance().getmPassportName();
		Vector param = new Vector();
		param.addElement(username);
		// The password is never sent in plain form. It is passed through Crypto.generateKey
		// together with the current time and then Base64 encoded without line breaks.
		byte[] passKey = Crypto.generateKey(mWrapperActivity,
				UserInforApplication.getInstance().getPassword(),
				PublicToolUtil.getNowTime() + "");
		param.addElement(Base64.encodeBytes(passKey, Base64.DONT_BREAK_LINES));
		// Mode 2 marks a trial login. login() sends 1 in the same position.
		param.addElement(2);// 试玩model为2
		if (PublicToolUtil.getPhoneIp(mWrapperActivity).equals(""))
			param.addElement("203.0.113.50");
		else {
			Log.i("lk_sdk_userip", PublicToolUtil.getPhoneIp(mWrapperActivity));
			param.addElement(PublicToolUtil.getPhoneIp(mWrapperActivity));
		}
		// The last parameter is a key derived from the passport name and the current time, the
		// same shape login() appends.
		byte[] key = Crypto.generateKey(mWrapperActivity, UserInforApplication
				.getInstance().getmPassportName(), PublicToolUtil.getNowTime()
				+ "");
		param.addElement(Base64.encodeBytes(key, Base64.DONT_BREAK_LINES));
		ConnectThread cThread = new ConnectThread(ConnectContent.ACTION_LOGIN, param,
				mListener, mWrapperActivity);
		cThread.start();
	}

	/**
	 * Registers a new visitor account. The name is a fixed string, and the password sent is its
	 * MD5 hash wrapped by Crypto.generateKey. The reply goes to mLkVisitorListener.
	 */
	private void visitorFirstLogin() {
		Vector params = new Vector();
		String username = "examplecorp";
		params.addElement(username);
		try {
			// If hashing throws, the password element is skipped, so every later parameter moves
			// one place earlier in the vector.
			String password = MD5.getMD5(username);
			password = Base64.encodeBytes(Crypto.generateKey(mWrapperActivity,
					password, String.valueOf(System.currentTimeMillis())), Base64.DONT_BREAK_LINES);
			params.addElement(password);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		params.addElement(2);// 试玩model为2
		params.addElement(Integer.parseInt(LkAppInfor.getInstance().getmAppId()));
		params.addElement(Utils.id(mWrapperActivity));
		if (PublicToolUtil.getPhoneIp(mWrapperActivity).equals(""))
			params.addElement("203.0.113.50");
		else {
			Log.i(TAG, PublicToolUtil.getPhoneIp(mWrapperActivity));
			params.addElement(PublicToolUtil.getPhoneIp(mWrapperActivity));
		}
		byte[] key = Crypto.generateKey(mWrapperActivity, username,
				String.valueOf(System.currentTimeMillis()));
		params.addElement(Base64.encodeBytes(key, Base64.DONT_BREAK_LINES));
		Log.i("lk_sdk_params", params.toString());
		ConnectThread cThread = new ConnectThread(
				ConnectContent.ACTION_VISITOR_LOGIN, params, mLkVisitorListener,
				mWrapperActivity);
		cThread.start();
	}

	/**
	 * Shows the bound account name in an alert that cannot be cancelled. Its only button closes
	 * this loading dialog, so the trial flow stops there.
	 */
	private void showDialog(String usename) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mWrapperActivity);
		builder.setMessage(usename)
				.setCancelable(false)
				.setTitle("您已綁定賬號")
				.setPositiveButton("確定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dismiss();

							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void login() {
		final String passportName = UserInforApplication.getInstance()
				.getmPassportName();

		Vector params = new Vector();
		params.addElement(passportName);
		try {
			String password = MD5.getMD5(passportName
					+ " "
					+ UserInforApplication.getInstance().getPassword());
			password = Base64.encodeBytes(Crypto.generateKey(mWrapperActivity,
					password, String.valueOf(System.currentTimeMillis())), Base64.DONT_BREAK_LINES);
			params.addElement(password);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Mode 1 marks a normal account login, as opposed to trial mode 2.
		params.addElement(1);
		if (PublicToolUtil.getPhoneIp(mWrapperActivity).equals(""))
			params.addElement("203.0.113.50");
		else {
			params.addElement(PublicToolUtil.getPhoneIp(mWrapperActivity));
		}
		byte[] key = Crypto.generateKey(mWrapperActivity, UserInforApplication
				.getInstance().getmPassportName(), PublicToolUtil.getNowTime()
				+ "");
		params.addElement(Base64.encodeBytes(key, Base64.DONT_BREAK_LINES));
		ConnectThread cThread = new ConnectThread(ConnectContent.ACTION_LOGIN, params,
				mListener, mWrapperActivity);
		cThread.start();
	}

	/**
	 * 用户登录监听接口
	 */

	LKLoginListener mListener = new LKLoginListener() {
		@Override
		public void onSuccess(String token) {
			UserInforApplication.getInstance().setmToken(token);
			Message msg = new Message();
			msg.what = GUI_STOP_START_DIALOG;
			myMessageHandler.sendMessage(msg);
		}

		/**
		 * 登录失败，得到错误信息
		 * 
		 * @param msg
		 */
		@Override
		public void onFailed(int msg) {
			// The code is stored before the message is posted, so the handler finds it when it
			// processes GUI_STOP_FAILE.
			mReturnMsg = msg;
			Message message = new Message();
			message.what = GUI_STOP_FAILE;
			myMessageHandler.sendMessage(message);
		}

	};

	LKVisitorRegisterListener mLkVisitorListener = new LKVisitorRegisterListener() {
		@Override
		public void onSuccess(String info) {
			Message msg = new Message();
			msg.what = VISITOR_REGISTER_SUCCESS;
			msg.obj = info;
			myMessageHandler.sendMessage(msg);
		}

		@Override
		public void onFailed(int msg) {
			mReturnMsg = msg;
			Message msg1 = new Message();
			msg1.what = VISITOR_REGISTER_FAIL;
			myMessageHandler.sendMessage(msg1);

		}

	};
	LKBindAccountListener lkBindAccountListener = new LKBindAccountListener() {

		@Override
		public void onSuccess(String params) {
			Message msg = new Message();
			msg.what = GET_BIND_ACCOUNT_SUCCESS;
			msg.obj = params;
			myMessageHandler.sendMessage(msg);

		}

		@Override
		public void onFailed(int msg) {
			mReturnMsg = msg;
			Message msg1 = new Message();
			msg1.what = GET_BIND_ACCOUNT_FAIL;
			myMessageHandler.sendMessage(msg1);

		}
	};
	LKGetVisitorAccountListener lkGetVisitorAccountListener = new LKGetVisitorAccountListener() {

		@Override
		public void onSuccess(String params) {
			Log.i(TAG, "success:" + params);
			Message msg = new Message();
			msg.what = VISITOR_GET_ACCOUNT_SUCCESS;
			msg.obj = params;
			myMessageHandler.sendMessage(msg);
		}

		@Override
		public void onFailed(int msg) {
			mReturnMsg = msg;
			Message msg1 = new Message();
			msg1.what = VISITOR_GET_ACCOUNT_FAIL;
			msg1.obj = msg;
			myMessageHandler.sendMessage(msg1);

		}
	};

	// ----------------------------------接收返回event,子线程传回信息--------------------------------------------------//

	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The reply is JSON; bindPassportName may be missing, empty or the literal text
			// "null", and each of these counts as no bound account. A parse error reposts the
			// message as GET_BIND_ACCOUNT_FAIL, which then shows a failure toast.
			case GET_BIND_ACCOUNT_SUCCESS:
				try {
					String bindAccountInfo = (String) msg.obj;
					JSONObject bindAccountJson = new JSONObject(bindAccountInfo);
					String bindAccount = bindAccountJson
							.optString("bindPassportName");
					mProgressBar
							.setVisibility(android.view.View.GONE);
					if (TextUtils.isEmpty(bindAccount)||bindAccount.equals("null")) {
						Toast.makeText(mWrapperActivity, "登陸失敗", Toast.LENGTH_SHORT)
								.show();
						dismiss();
					} else {
						showDialog(bindAccount);

					}

				} catch (JSONException e) {

					e.printStackTrace();
					myMessageHandler.sendEmptyMessage(GET_BIND_ACCOUNT_FAIL);
				}
				break;

			// A registration failure closes the dialog and reports -1 to the SDK login listener,
			// whatever the server code was. The code -202 only changes the toast to the network
			// error text.
			case VISITOR_REGISTER_FAIL:
				dismiss();
				if (mReturnMsg == -202) {
					Toast.makeText(mWrapperActivity, "網路連接異常,請重新登入",
							Toast.LENGTH_SHORT).show();
				} else {

					Toast.makeText(mWrapperActivity, "登陸失敗！",
							Toast.LENGTH_SHORT).show();
				}
				mProgressBar
						.setVisibility(android.view.View.INVISIBLE);
				UserInforApplication.getInstance().getmLoginListener()
						.onFailed(-1);
				break;
			// The reply carries the new passportName and a Base64 password. They are decoded into
			// UserInforApplication and saved as a visitor row before visitorLogin sends them. Any
			// exception here is turned into VISITOR_REGISTER_FAIL.
			case VISITOR_REGISTER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					String username = jsonObject.optString("passportName");
					UserInforApplication.getInstance().setmPassportName(
							username);
					String pass = jsonObject.optString("password");
					pass = new String(Base64.decode(pass));
					UserInforApplication.getInstance().setPassword(pass);
					savevisitor();
					visitorLogin();
				} catch (Exception e) {
					e.printStackTrace();
					myMessageHandler.sendEmptyMessage(VISITOR_REGISTER_FAIL);
				}

				break;
			// Handles a successful login from either path. The dialog and the wrapping activity
			// are closed before the SDK listener gets the JSON. Both userName and uid carry the
			// passport name.
			case GUI_STOP_START_DIALOG:
				try {
					dismiss();
					// Only a non-visitor login sets the logged-in flag. A visitor login clears it.
					if (!isVisitorLogin)
						UserInforApplication.getInstance().setLogin(true);
					else
						UserInforApplication.getInstance().setLogin(false);
					mProgressBar.setVisibility(android.view.View.INVISIBLE);
					mWrapperActivity.finish();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("token", UserInforApplication.getInstance()
							.getmToken());
					jsonObject.put("userName", UserInforApplication
							.getInstance().getmPassportName());
					jsonObject.put("uid", UserInforApplication.getInstance()
							.getmPassportName());
					jsonObject.put("userType", "playfun");
					UserInforApplication.getInstance().getmLoginListener()
							.onSuccess(jsonObject.toString());
					DBManager dbManager = new DBManager(mWrapperActivity);
					UserHistory userHis = new UserHistory();
					userHis.setUsername(UserInforApplication.getInstance()
							.getmPassportName());
					userHis.setLastLoginTime(PublicToolUtil.getNowTime());
					userHis.setStatus(1);
					if (isVisitorLogin)
						userHis.setVistor(1);
					else
						userHis.setVistor(0);
					SharedPreferences sp = mWrapperActivity
							.getSharedPreferences(
									"lk_sdk_configuration",
									android.content.Context.MODE_PRIVATE);
					// The password is kept in the history row only when the "rember" preference is
					// 1. The default is 2, so by default an empty password is stored.
					if (sp.getInt("rember", 2) == 1) {
						userHis.setPassword(Base64
								.encodeObject(UserInforApplication
										.getInstance().getPassword()));
					} else
						userHis.setPassword("");
					// The history row is updated if one exists and added otherwise, so repeated
					// logins keep a single row for each user.
					if (dbManager.isExist(userHis)) {
						dbManager.updateUserHistory(userHis);
					} else
						dbManager.add(userHis);
					dbManager.closeDB();
				} catch (Exception e) {

					e.printStackTrace();
				}

				break;

			// Bound-account failure: hides the progress bar, shows the network toast for -202 and
			// a generic failure toast otherwise, then closes the dialog.
			case GET_BIND_ACCOUNT_FAIL:
				mProgressBar.setVisibility(android.view.View.GONE);
				if (mReturnMsg == -202) {
					Toast.makeText(mWrapperActivity, "網路連接異常,請重新登入",
							Toast.LENGTH_SHORT).show();
				} else {

					Toast.makeText(mWrapperActivity, "登陸失敗！",
							Toast.LENGTH_SHORT).show();
				}
				dismiss();
				break;
			// Maps the server code to a message resource: password mismatch, illegal input,
			// logged-out account and missing account each have their own text, -202 uses the
			// network text, and any other code uses the generic failure text.
			case GUI_STOP_FAILE:
				mProgressBar
						.setVisibility(android.view.View.INVISIBLE);
				if (mReturnMsg == PASSWORD_NOT_MATCH_ACCOUNT) {
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity
									.getResources()
									.getString(
											ResourceManager.lk_sdk_account_password_not_match),
							Toast.LENGTH_SHORT).show();
				} else if (mReturnMsg == ACCOUNT_IS_NOT_LEGAL) {
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity
									.getResources()
									.getString(
											ResourceManager.lk_sdk_input_illegal_hint),
							Toast.LENGTH_SHORT).show();
				} else if (mReturnMsg == ACCOUNT_IS_LOGOUT) {
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity.getResources().getString(
									ResourceManager.lk_sdk_account_logout),
							Toast.LENGTH_SHORT).show();
				} else if (mReturnMsg == ACCOUNT_NO_EXIST) {
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity
									.getResources()
									.getString(
											ResourceManager.lk_sdk_account_no_exist),
							Toast.LENGTH_SHORT).show();
				} else if (mReturnMsg == -202) {
					Toast.makeText(mWrapperActivity, "網路連接異常,請重新登入",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity.getResources().getString(
									ResourceManager.lk_sdk_login_fail),
							Toast.LENGTH_SHORT).show();
				}
				dismiss();// activity关掉PlayFunLoginingDialog
				// After any failed password or visitor login, the SDK logout is run on the
				// wrapping activity.
				LKSdkPlatform.getInstance().logoutquit(mWrapperActivity, null);
			default:
				break;
			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event acts, so a held key repeating does not act twice. The
		// previous dialog is shown again with the login flag cleared.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dismiss();
			if (mLastDialog != null) {
				UserInforApplication.getInstance().setLogin(false);
				mLastDialog.show();
				// The reference is cleared so that a later back press cannot show the previous
				// dialog a second time.
				mLastDialog = null;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Saves the newly registered visitor as a history row flagged as a visitor. Unlike the success
	 * case, the encoded password is always stored here, whatever the "rember" preference says.
	 */
	private void savevisitor() {
		UserHistory visitorHis = new UserHistory();
		visitorHis.setLastLoginTime(PublicToolUtil.getNowTime());
		// Base64.encodeObject is used to store the password, matching the Base64.decodeToObject
		// that trialLogin uses to read it back.
		visitorHis.setPassword(Base64.encodeObject(UserInforApplication
				.getInstance().getPassword()));

		visitorHis.setStatus(1);
		visitorHis.setVistor(1);
		visitorHis.setUsername(UserInforApplication.getInstance()
				.getmPassportName());
		DBManager dbManager = new DBManager(mWrapperActivity);
		if (dbManager.isExist(visitorHis)) {
			dbManager.updateUserHistory(visitorHis);
		} else
			dbManager.add(visitorHis);
		dbManager.closeDB();
	}
}
