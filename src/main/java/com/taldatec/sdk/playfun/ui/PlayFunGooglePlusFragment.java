/*
 * Lets the user pick one of the device's Google accounts, or reuses the one saved in the
 * "lk_sdk_configuration" preferences, connects a PlusClient for it and, once the "me" profile
 * loads, fetches an OAuth token on a background thread. The token and account name go to the
 * server in a third-party registration request, and the passportName from its reply is then sent
 * in a login request. Both requests report through listeners that only post messages to mHandler,
 * which reports to the login listener held by UserInforApplication, saves the account and finishes
 * the hosting activity. The steps pass state through fields: mAccountName is set in onConnected,
 * mGooglePlusUid on registration success, and mRegisterFailCode by either failure callback.
 */
package com.taldatec.sdk.playfun.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.base.Crypto;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.listener.LKRandomRegisterListener;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.util.Base64;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.taldatec.util.MD5;
import com.lk.sdk.Utils;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONObject;

public class PlayFunGooglePlusFragment extends Fragment implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		PlusClient.OnPeopleLoadedListener, AdapterView.OnItemClickListener {

	/**
	 * Request code passed to startResolutionForResult; onActivityResult reconnects only when this
	 * code comes back with RESULT_OK.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	/**
	 * Static so it outlives this fragment instance; onItemClick writes it and onResume reads it to
	 * reconnect after a resolution screen returns.
	 */
	public static Account googlePlayPlusAccount;

	private String TAG = "google_play";
	private PlusClient mPlusClient;
	private Account mAccount;
	private Account[] mAccounts = null;
	/**
	 * passportName from the registration reply; used as the login account and reported as "uid".
	 */
	private String mGooglePlusUid;
	private String mGooglePlusToken = "";
	private String mAccountName;
	private ConnectionResult mConnectionResult;
	private ListView mList;

	private Dialog showLoadingDialog;

	private ProgressBar mProgressBar;

	// 藍控SDK-google 註冊成功
	protected final int GOOGLE_PLUS_REGISTER_SUCCESS = 100 + 163;

	// 藍控SDK-google 註冊失敗
	protected final int GOOGLE_PLUS_REGISTER_FAIL = 100 + 162;

	/**
	 * Message code posted by the login listener on success; the handler then builds the result
	 * JSON from msg.obj.
	 */
	protected final int GOOGLE_PLUS_LOGIN_SUCCESS = 100 + 164;

	protected final int GOOGLE_PLUS_LOGIN_FAIL = 100 + 165;

	// 帳號已存在
	protected final int ACCOUNT_IS_EXITS = -1407;

	// 帳號名稱含有非法字串
	protected final int ACCOUNT_IS_NOT_LEGAL = -100;

	// 連接伺服器失敗
	protected final int CAN_NOT_CONNECT_HOST = -202;

	// 帳號已經登出
	protected final int ACCOUNT_IS_LOGOUT = -1100;
	// 獲取google登陸帳號失敗
	protected final int GOOGLE_GETACCOUNT_FAIL = 273;
	// 獲取google登陸帳號成功
	protected final int GOOGLE_GETACCOUNT_SUCCESS = 272;
	/**
	 * Last error code from either listener's onFailed, compared with CAN_NOT_CONNECT_HOST to pick
	 * the network toast. The account-add and token paths post GOOGLE_PLUS_LOGIN_FAIL without
	 * setting it, so they show whatever an earlier failure left (0 at first gives the generic
	 * toast).
	 */
	private int mRegisterFailCode = 0;

	/**
	 * Set when onConnectionFailed launches a resolution screen; onResume consumes it once to
	 * reconnect.
	 */
	private boolean hasResolution;

	// 系统重建界面时用无参构造
	public PlayFunGooglePlusFragment() {
	}

	/**
	 * The dialog argument is ignored; this behaves like the no-argument constructor.
	 */
	public PlayFunGooglePlusFragment(Dialog dialog) {
	}

	/**
	 * Views are looked up by tag, not id. With no Google accounts the system add-account flow
	 * starts and the list stays empty. Otherwise the list shows every account name, and if the
	 * saved loginAccount equals one of them while loginType is "google", the list is disabled and
	 * that account connects at once. Example: saved "b@x" with type "google" and accounts [a@x,
	 * b@x] connects with the second one.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(
				ResourceManager.lk_sdk_playfun_google_login_xml, null);
		mList = (ListView) view
				.findViewWithTag("lk_sdk_google_account_listview");
		mProgressBar = (ProgressBar) view
				.findViewWithTag("lk_playfun_progressbar");
		mAccounts = getAccountNames(getActivity().getApplicationContext());
		if (null == mAccounts || mAccounts.length == 0) {
			addGoogleAccount(getActivity());
		} else {
			SharedPreferences pre = getActivity().getSharedPreferences(
					"lk_sdk_configuration", Context.MODE_PRIVATE);
			String googleUserName = pre.getString("loginAccount", "");
			String loginType = pre.getString("loginType", "");
			String[] names = new String[mAccounts.length];
			for (int i = 0; i < mAccounts.length; i++) {
				if (googleUserName.equals(mAccounts[i].name)
						&& loginType.equals("google")) {
					mAccount = mAccounts[i];
					mList.setEnabled(false);
					connectClient(mAccount);
				}
				names[i] = mAccounts[i].name;
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(),
					ResourceManager.lk_sdk_playfun_google_auth_list_item_xml,
					names);
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(this);
		}

		return view;
	}

	/**
	 * Each call builds a new PlusClient for the account's name with the plus.login scope, with
	 * this fragment as both callbacks, and replaces mPlusClient, so later connect and disconnect
	 * calls act on the newest client. The outcome arrives in onConnected or onConnectionFailed.
	 */
	public void connectClient(Account account) {

		mProgressBar.setVisibility(View.VISIBLE);
		mPlusClient = new PlusClient.Builder(getActivity()
				.getApplicationContext(), this, this).setScopes(
				"https://www.googleapis.com/auth/plus.login")
				.setAccountName(account.name).build();
		if (!mPlusClient.isConnected()) {
			// A stored ConnectionResult means a resolution screen is launched instead of a plain
			// connect.
			if (mConnectionResult == null) {
				mPlusClient.connect();
			} else {
				try {
					mConnectionResult.startResolutionForResult(getActivity(),
							REQUEST_CODE_RESOLVE_ERR);
				} catch (IntentSender.SendIntentException e) {
					// If the resolution intent cannot be sent, drop it and fall back to a plain
					// connect.
					mConnectionResult = null;
					mPlusClient.connect();
				}
			}
		}
	}

	/**
	 * Starts the system add-account UI for type "com.google", passing the activity so that UI can
	 * be launched. On success the hosting activity is finished without logging in; cancellation
	 * posts GOOGLE_PLUS_LOGIN_FAIL, while authenticator and I/O errors are only printed.
	 */
	private void addGoogleAccount(Activity activity) {
		AccountManager mAccountManager = AccountManager.get(activity);
		mAccountManager.addAccount("com.google", "ah", null, new Bundle(),
				activity, new AccountManagerCallback<Bundle>() {

					@Override
					public void run(AccountManagerFuture<Bundle> future) {
						try {
							String token = future.getResult().getString(
									AccountManager.KEY_AUTHTOKEN);
							getActivity().finish();
							Log.i(TAG, "googlplay token received:" + (token != null));
						} catch (OperationCanceledException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(GOOGLE_PLUS_LOGIN_FAIL);
						} catch (AuthenticatorException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}, null);
	}

	/**
	 * Returns the device's accounts of type "com.google"; the array may be empty.
	 */
	public static Account[] getAccountNames(Context context) {
		AccountManager mAccountManager = AccountManager.get(context);
		Account[] accounts = mAccountManager.getAccountsByType("com.google");
		return accounts;
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		Log.i(TAG, "onActivityResult");
		// Any other result, including a cancelled resolution, leaves the client unconnected.
		if (requestCode == REQUEST_CODE_RESOLVE_ERR
				&& responseCode == Activity.RESULT_OK) {
			mConnectionResult = null;
			mPlusClient.connect();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstanceState");
		outState.putParcelable("Account", mAccount);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		try {
			// The flag is cleared before reconnecting so one resolution triggers only one
			// reconnect.
			if (hasResolution && googlePlayPlusAccount != null) {
				hasResolution = false;
				mAccount = googlePlayPlusAccount;
				connectClient(mAccount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
		try {
			// The catch also absorbs the case where no client was ever built and mPlusClient is
			// null.
			if (mPlusClient.isConnected()) {
				mPlusClient.clearDefaultAccount();
				mPlusClient.disconnect();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * On success the token fetch is started and the person buffer is then closed. On failure the
	 * listener gets -1 and the activity is finished, but only when a listener is registered.
	 */
	@Override
	public void onPeopleLoaded(ConnectionResult status, PersonBuffer person,
			String nextPageToken) {
		Log.i(TAG, "onPeopleLoaded:" + status.getErrorCode());
		if (status.getErrorCode() == ConnectionResult.SUCCESS) {
			try {

				userLoginState();
				person.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (UserInforApplication.getInstance().getmLoginListener() != null) {
				UserInforApplication.getInstance().getmLoginListener()
						.onFailed(-1);
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		}

	}

	/**
	 * GoogleAuthUtil.getToken blocks, so it runs in doInBackground; any exception there yields a
	 * null token. onPostExecute runs on the main thread: an empty or null token posts a login
	 * failure, otherwise a loading dialog is shown and registration starts.
	 */
	private void userLoginState() {
		final AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				Log.i(TAG, "mAccountName" + mAccountName);
				String token = null;
				try {
					token = GoogleAuthUtil.getToken(getActivity(),
							mAccountName, AuthUtil.SCOPE_STRING);
					Log.i(TAG, "token received:" + (token != null));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return token;
			}

			@Override
			protected void onPostExecute(String token) {
				super.onPostExecute(token);
				try {
					if (TextUtils.isEmpty(token)) {
						if (showLoadingDialog != null) {
							showLoadingDialog.dismiss();
							showLoadingDialog = null;
						}
						// 取不到 token：登录失败，通知调用方并关闭
						mHandler.sendEmptyMessage(GOOGLE_PLUS_LOGIN_FAIL);
					} else {
						mGooglePlusToken = token;
						Log.i(TAG, "googlePlusToken received");
						showLoadingDialog = new ShowLoadingDialog(
								getActivity(), mAccountName);
						showLoadingDialog.show();
						// Only starts the request; the reply comes back through
						// mGooglePlusRegisterListener.
						registerAccount(mGooglePlusToken, mAccountName);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (showLoadingDialog != null) {
						showLoadingDialog.dismiss();
						showLoadingDialog = null;
					}
				}
			}
		};
		task.execute();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(TAG, "onConnectionFailed");
		// Without a resolution nothing further happens and the progress bar stays visible.
		if (result.hasResolution()) {
			try {
				Log.i(TAG, "errorCode:" + result.getErrorCode());
				result.startResolutionForResult(getActivity(),
						REQUEST_CODE_RESOLVE_ERR);
				// Set only after the launch succeeds, so onResume reconnects when the resolution
				// screen closes.
				hasResolution = true;
			} catch (NullPointerException e) {
				Log.i(TAG, "onConnectionFailed NullPointerException:" + e);
				mPlusClient.disconnect();
			} catch (IntentSender.SendIntentException e) {
				mPlusClient.disconnect();
				mPlusClient.connect();
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(TAG, "onConnected");
		if (mPlusClient.isConnected()) {
			// loadPeople reports to onPeopleLoaded; the account name kept here is later the token
			// account and the reported userName.
			mPlusClient.loadPeople(this, "me");
			mAccountName = mPlusClient.getAccountName();
		}
	}

	@Override
	public void onDisconnected() {
		Log.i(TAG, "onDisconnected");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes mAccounts because the adapter was built from names taken from the same
		// array in the same order.
		mAccount = mAccounts[position];
		googlePlayPlusAccount = mAccount;
		try {
			SharedPreferences pre = getActivity().getSharedPreferences(
					"lk_sdk_configuration", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pre.edit();
			// Saving the choice first lets a later onCreateView match it and connect without a
			// click.
			editor.putString("loginAccount", mAccount.name);
			editor.putString("loginType", "google");
			editor.commit();
			mList.setEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The client is built only on API level 8 or above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			connectClient(mAccount);
		}
		mPlusClient.connect();
	}

	/**
	 * ConnectThread invokes these callbacks; they only post messages so all UI work happens in
	 * mHandler.
	 */
	private LKRandomRegisterListener mGooglePlusRegisterListener = new LKRandomRegisterListener() {
		@Override
		public void onSuccess(String result) {
			Message msg = new Message();
			msg.obj = result;
			msg.what = GOOGLE_PLUS_REGISTER_SUCCESS;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailed(int errCode) {
			// Stored before posting so the handler sees this code when it chooses the toast.
			mRegisterFailCode = errCode;
			Message msg = new Message();
			msg.what = GOOGLE_PLUS_REGISTER_FAIL;
			mHandler.sendMessage(msg);

		}

	};

	// 註冊google plus帳號
	private void registerAccount(String googlePlusToken, String googleEmail) {
		// Builds the registration vector in a fixed order: email, token, an encoded key, account
		// type 10, the numeric app id, the device id, the phone IP, and a second encoded key from
		// the email and current time. A non-numeric app id makes Integer.parseInt throw, which
		// ends in the catch below.
		try {
			Vector<Object> registerVector = new Vector<Object>();
			registerVector.addElement(googleEmail);
			registerVector.addElement(googlePlusToken);
			String passWord = Base64.encodeBytes(Crypto.generateKey(PlayFunGooglePlusFragment.this
					.getActivity(), MD5.getMD5("111111"), String
					.valueOf(System.currentTimeMillis())), Base64.DONT_BREAK_LINES);
			registerVector.addElement(passWord);

			// 帳號類型
			registerVector.addElement(10);
			// 遊戲id
			registerVector.addElement(Integer.parseInt(LkAppInfor.getInstance()
					.getmAppId()));
			// 設備編號
			registerVector.addElement(Utils
					.id(PlayFunGooglePlusFragment.this.getActivity()));

			// 註冊手機的IP
			if (PublicToolUtil.getPhoneIp(
					PlayFunGooglePlusFragment.this.getActivity()).equals("")) {
				// Used when getPhoneIp returns an empty string.
				registerVector.addElement("203.0.113.50");
			} else {
				registerVector.addElement(PublicToolUtil
						.getPhoneIp(PlayFunGooglePlusFragment.this
								.getActivity()));
			}

			registerVector
					.addElement(Base64.encodeBytes(Crypto.generateKey(PlayFunGooglePlusFragment.this
							.getActivity(), googleEmail, String
							.valueOf(System.currentTimeMillis())), Base64.DONT_BREAK_LINES));
			ConnectThread cThread = new ConnectThread(
					ConnectContent.ACTION_THIRD_REGISTER, registerVector,
					mGooglePlusRegisterListener,
					PlayFunGooglePlusFragment.this.getActivity());
			cThread.start();

		} catch (Exception e) {
			e.printStackTrace();
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
				showLoadingDialog = null;
			}
			if (PlayFunGooglePlusFragment.this.getActivity() != null) {

				Toast.makeText(PlayFunGooglePlusFragment.this.getActivity(),
						"登陸失敗", Toast.LENGTH_SHORT).show();
				PlayFunGooglePlusFragment.this.getActivity().finish();
			}
		}

	}

	/**
	 * Same pattern as the registration listener, posting login message codes.
	 */
	private LKLoginListener mLkGoogleplusLoginListener = new LKLoginListener() {
		@Override
		public void onSuccess(String result) {
			Message msg = new Message();
			msg.what = GOOGLE_PLUS_LOGIN_SUCCESS;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailed(int errCode) {
			mRegisterFailCode = errCode;
			Message msg = new Message();
			msg.what = GOOGLE_PLUS_LOGIN_FAIL;
			mHandler.sendMessage(msg);

		}

	};

	// 用帳號登入
	private void loginAccount(String googleAccount) {
		// Login vector, in order: the passportName, an encoded key, account type 10, the phone IP,
		// and an encoded key from the account and PublicToolUtil.getNowTime(). Unlike registration
		// it carries no app id or device id.
		try {
			Vector<Object> loginVector = new Vector<Object>();
			loginVector.addElement(googleAccount);
			String passWord = Base64.encodeBytes(Crypto.generateKey(
					PlayFunGooglePlusFragment.this.getActivity(), MD5
							.getMD5("111111"), String
							.valueOf(System.currentTimeMillis())), Base64.DONT_BREAK_LINES);
			loginVector.addElement(passWord);

			// 帳號類型
			loginVector.addElement(10);

			// 手機的IP
			if (PublicToolUtil.getPhoneIp(
					PlayFunGooglePlusFragment.this.getActivity()).equals("")) {
				loginVector.addElement("203.0.113.50");
			} else {
				loginVector
						.addElement(PublicToolUtil
								.getPhoneIp(PlayFunGooglePlusFragment.this
										.getActivity()));
			}
			loginVector
					.addElement(Base64.encodeBytes(Crypto.generateKey(PlayFunGooglePlusFragment.this
							.getActivity(), googleAccount, PublicToolUtil
							.getNowTime() + ""), Base64.DONT_BREAK_LINES));
			ConnectThread cThread = new ConnectThread(ConnectContent.ACTION_LOGIN, loginVector,
					mLkGoogleplusLoginListener, PlayFunGooglePlusFragment.this.getActivity());
			cThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
				showLoadingDialog = null;
			}
			if (PlayFunGooglePlusFragment.this.getActivity() != null) {
				Toast.makeText(PlayFunGooglePlusFragment.this.getActivity(),
						"登陸失敗", Toast.LENGTH_SHORT).show();
				PlayFunGooglePlusFragment.this.getActivity().finish();
			}
		}

	}

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, so handleMessage
	 * runs there and can touch views. The login listener is fetched again for each message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final LKLoginListener l = UserInforApplication.getInstance()
					.getmLoginListener();
			super.handleMessage(msg);
			switch (msg.what) {

			case GOOGLE_PLUS_REGISTER_SUCCESS:
				try {
					String loginResult = (String) msg.obj;
					// optString yields an empty string when passportName is missing, and that
					// empty value is still sent to login.
					JSONObject regJb = new JSONObject(loginResult);
					mGooglePlusUid = regJb.optString("passportName");
					// Registration success does not end the flow; the loading dialog stays up
					// until the login reply arrives.
					loginAccount(mGooglePlusUid);

				} catch (Exception e) {
					if (showLoadingDialog != null) {
						showLoadingDialog.dismiss();
						showLoadingDialog = null;
					}
					e.printStackTrace();
					if (l != null) {
						l.onFailed(-1);
					}
					if (PlayFunGooglePlusFragment.this.getActivity() != null) {
						Toast.makeText(PlayFunGooglePlusFragment.this.getActivity(),
								"登陸失敗", Toast.LENGTH_SHORT).show();
						PlayFunGooglePlusFragment.this.getActivity().finish();
					}
				}
				break;

			case GOOGLE_PLUS_LOGIN_SUCCESS:
				try {
					mProgressBar.setVisibility(View.GONE);
					if (showLoadingDialog != null) {
						showLoadingDialog.dismiss();
						showLoadingDialog = null;
					}
					String loginToken = (String) msg.obj;
					// Example result: {"token": reply, "userName": "a@x", "uid": passportName,
					// "userType": "google"}.
					JSONObject result = new JSONObject();
					result.put("token", loginToken);
					result.put("userName", mAccountName);
					result.put("uid", mGooglePlusUid);
					result.put("userType", "google");
					UserInforApplication.getInstance().setLogin(true);
					UserInforApplication.getInstance().setmPassportName(
							mGooglePlusUid);
					if (l != null) {
						l.onSuccess(result.toString());
					}
					if (PlayFunGooglePlusFragment.this.getActivity() != null) {
						PlayFunGooglePlusFragment.this.getActivity().finish();
					}
					// Also closes the wrapper activity when one is recorded in its static field.
					if (WrapperActivity.instance != null) {
						WrapperActivity.instance.finish();
					}
					
					// Preferences are saved after the finish calls; an exception here only shows
					// the failure toast, after the listener already got success.
					SharedPreferences pre = PlayFunGooglePlusFragment.this.getActivity().getSharedPreferences(
							"lk_sdk_configuration", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pre.edit();
					editor.putString("loginAccount", mAccountName);
					editor.putString("loginType", "google");
					editor.commit();

				} catch (Exception e) {
					e.printStackTrace();
					if (PlayFunGooglePlusFragment.this.getActivity() != null) {
						Toast.makeText(
								PlayFunGooglePlusFragment.this.getActivity(),
								"登陸失敗", Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case GOOGLE_PLUS_REGISTER_FAIL:
				try {
					if (showLoadingDialog != null) {
						showLoadingDialog.dismiss();
						showLoadingDialog = null;
					}
					mProgressBar.setVisibility(View.GONE);
					if (l != null) {
						l.onFailed(-1);
					}

					if (PlayFunGooglePlusFragment.this.getActivity() != null) {
						// -202 gets the network-error toast; any other code gets the generic
						// failure toast.
						if (mRegisterFailCode == CAN_NOT_CONNECT_HOST) {
							Toast.makeText(
									PlayFunGooglePlusFragment.this.getActivity(),
									"網路連接異常,請重新登入", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									PlayFunGooglePlusFragment.this.getActivity(),
									"登陸失敗", Toast.LENGTH_SHORT).show();
						}
						// Logging out and finishing happen only while the fragment still has an
						// activity.
						LKSdkPlatform.getInstance().logoutquit(
								PlayFunGooglePlusFragment.this.getActivity(),
								null);
						PlayFunGooglePlusFragment.this.getActivity().finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case GOOGLE_PLUS_LOGIN_FAIL:
				try {
					if (showLoadingDialog != null) {
						showLoadingDialog.dismiss();
						showLoadingDialog = null;
					}
					mProgressBar.setVisibility(View.GONE);

					// Here the toast is shown before the activity check, unlike the
					// registration-failure case.
					if (mRegisterFailCode == CAN_NOT_CONNECT_HOST) {
						Toast.makeText(
								PlayFunGooglePlusFragment.this.getActivity(),
								"網路連接異常,請重新登入", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								PlayFunGooglePlusFragment.this.getActivity(),
								"登陸失敗", Toast.LENGTH_SHORT).show();
					}
					if (l != null) {
						l.onFailed(-1);
					}
					if (PlayFunGooglePlusFragment.this.getActivity() != null) {
						LKSdkPlatform.getInstance().logoutquit(
								PlayFunGooglePlusFragment.this.getActivity(),
								null);
						PlayFunGooglePlusFragment.this.getActivity().finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			}
		}
	};

}
