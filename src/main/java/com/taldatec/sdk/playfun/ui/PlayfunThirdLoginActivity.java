/*
 * Runs a third-party sign-in picked by the "login_type" intent extra. For "facebook" it opens a
 * Facebook session, fetches the Graph user, sends a third-party register request, then a login
 * request, both through ConnectThread. For "google" it only hosts PlayFunGooglePlusFragment. The
 * two listener objects turn every server reply into a Message for mHandler, which dismisses the
 * dialog, shows toasts, reports to the app's login listener and finishes. Register must succeed
 * first, because its passportName becomes mFbUid, the account that loginAccount sends.
 */
package com.taldatec.sdk.playfun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.base.Crypto;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.listener.LKRandomRegisterListener;
import com.taldatec.util.MD5;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.util.Base64;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.lk.sdk.Utils;

import java.util.Arrays;
import java.util.Vector;

import org.json.JSONObject;

public class PlayfunThirdLoginActivity extends FragmentActivity{

	/**
	 * Looked up by tag, made visible once registration starts and hidden again on the failure
	 * paths.
	 */
	private ProgressBar mProgressBar = null;
	/**
	 * Created when the Graph user arrives, showing the nickname; every ending path dismisses it
	 * and sets it back to null.
	 */
	private ShowLoadingDialog showLoadingDialog;
	private UiLifecycleHelper fbUiLifecycleHelper;
	private Session mSession;
	/**
	 * Filled from the register reply's passportName, then sent as the account by loginAccount and
	 * reported to the app as "uid".
	 */
	private String mFbUid;
	private String TAG = "facebook";
	/**
	 * The same callback goes to UiLifecycleHelper and to both session-open calls, so every session
	 * state change reaches SessionStatusCallback.
	 */
	private final Session.StatusCallback statusCallback = new SessionStatusCallback();

	/**
	 * True only between onResume and onPause; SessionStatusCallback ignores state changes that
	 * arrive while the activity is not resumed.
	 */
	private boolean isResumed = false;

	/**
	 * The what codes let mHandler tell apart the register and login outcomes posted by the two
	 * listeners.
	 */
	protected final int FACEBOOK_REGISTER_REGISTER_SUCCESS = 0X107;

	protected final int FACEBOOK_REGISTER_REGISTER_FAIL = 0X106;

	protected final int FACEBOOK_LOGIN_SUCCESS = 0x108;

	protected final int FACEBOOK_LOGIN_FAIL = 0x109;

	protected final int FACEBOOK_GETACCOUNT_SUCCESS = 0x110;
	
	protected final int FACEBOOK_GETACCOUNT_FAIL = 0x111;
	
	protected final int ACCOUNT_IS_EXITS = -1407;

	protected final int ACCOUNT_IS_NOT_LEGAL = -100;

	/**
	 * Compared with mRegisterFailCode in both failure branches to choose the network-error toast.
	 */
	protected final int CAN_NOT_CONNECT_HOST = -202;

	private String fbNickName = "";

	/**
	 * Written by either listener's onFailed before it posts its message, so the handler reads the
	 * code of the failure it is handling.
	 */
	private int mRegisterFailCode = 0;
	
	/**
	 * Called back from ConnectThread; it only posts to mHandler, leaving all UI work to the
	 * handler.
	 */
	private LKRandomRegisterListener mFaceBookRegister = new LKRandomRegisterListener() {

		@Override
		public void onSuccess( String response) {

			Message message = new Message();
			Log.i("lk_sdk", "facebook注册返回：" + response);
			message.what = FACEBOOK_REGISTER_REGISTER_SUCCESS;
			message.obj = response;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int msg) {
            mRegisterFailCode = msg;
			Log.i("lk_sdk", "facebook注册返回：" + msg);
			Message message = new Message();
			message.what = FACEBOOK_REGISTER_REGISTER_FAIL;
			mHandler.sendMessage(message);
		}
	};

	/**
	 * Receives the login reply; the success string is passed on to the app as the token.
	 */
	private LKLoginListener mLkLoginListener = new LKLoginListener() {

		@Override
		public void onSuccess(String result) {
			Message msgLogin = new Message();
			msgLogin.what = FACEBOOK_LOGIN_SUCCESS;
			msgLogin.obj = result;
			mHandler.sendMessage(msgLogin);
		}

		@Override
		public void onFailed(int errorCode) {
			mRegisterFailCode = errorCode;
			Message msgLogin = new Message();
			msgLogin.what = FACEBOOK_LOGIN_FAIL;
			mHandler.sendMessage(msgLogin);
		}
	};

	/**
	 * Built in a field initializer, so it binds to the looper of the thread that creates the
	 * activity, the main thread, and its UI work runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Fetched for each message and possibly null, so every branch checks it before use.
			LKLoginListener lkLoginListener = UserInforApplication.getInstance()
					.getmLoginListener();
			switch (msg.what) {
			case FACEBOOK_REGISTER_REGISTER_SUCCESS:

				try {
					Log.i("lk_sdk", "facebook注册返回：" + msg.obj);
					String loginInfo = (String) msg.obj;
					// A reply that is not JSON throws and lands in the catch below; a missing
					// passportName gives an empty string instead and login still goes ahead.
					JSONObject json = new JSONObject(loginInfo);
					mFbUid = json.optString("passportName");
					// Login is chained straight after registration while the loading dialog stays
					// on screen.
					loginAccount();

				} catch (Exception e) {
					e.printStackTrace();
					if (showLoadingDialog != null) {
						showLoadingDialog.dismiss();
						showLoadingDialog = null;
					}
					if (lkLoginListener != null) {
						// The app always receives -1; the server's code only picks the toast.
						lkLoginListener.onFailed(-1);
					}
					
					if(PlayfunThirdLoginActivity.this!=null){
						Toast.makeText(PlayfunThirdLoginActivity.this,"登陸失敗！",Toast.LENGTH_SHORT).show();
						LKSdkPlatform.getInstance().logoutquit(
								PlayfunThirdLoginActivity.this, null);
						finish();
					}
				}

				break;
			case FACEBOOK_REGISTER_REGISTER_FAIL:
				if(PlayfunThirdLoginActivity.this!=null){
					if (showLoadingDialog != null) {
						showLoadingDialog.dismiss();
						showLoadingDialog = null;
					}
					mProgressBar.setVisibility(View.GONE);
					if (lkLoginListener != null) {
						lkLoginListener.onFailed(-1);
					}
					// For example onFailed(-202) shows the network-error toast, while any other
					// code shows the generic failure toast.
					if(mRegisterFailCode == CAN_NOT_CONNECT_HOST){
						Toast.makeText(PlayfunThirdLoginActivity.this,"網路連接異常,請重新登入",Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(PlayfunThirdLoginActivity.this,"登陸失敗！",Toast.LENGTH_SHORT).show();
					}
					LKSdkPlatform.getInstance().logoutquit(
							PlayfunThirdLoginActivity.this, null);
					finish();
				}
				break;

			case FACEBOOK_LOGIN_SUCCESS:
				try {
					if (showLoadingDialog != null) {
						showLoadingDialog.dismiss();
						showLoadingDialog = null;
					}

					String loginInfoToken = (String) msg.obj;
					// Result handed to the app: the server token, the Facebook name, the passport
					// name as uid, and userType "facebook".
					JSONObject jsObject = new JSONObject();
					jsObject.put("token", loginInfoToken);
					jsObject.put("userName", fbNickName);
					jsObject.put("uid", mFbUid);
					jsObject.put("userType", "facebook");

					// Shared login state is set before the app's listener is told of success.
					UserInforApplication.getInstance().setLogin(true);
					UserInforApplication.getInstance().setmPassportName(mFbUid);
					if (lkLoginListener != null) {
						lkLoginListener.onSuccess(jsObject.toString());
					}
				
					if (PlayfunThirdLoginActivity.this != null) {
						finish();
					}
					// Also closes WrapperActivity when an instance is alive.
					if (WrapperActivity.instance != null) {
						mProgressBar.setVisibility(View.GONE);
						WrapperActivity.instance.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case FACEBOOK_LOGIN_FAIL:
				if (showLoadingDialog != null) {
					showLoadingDialog.dismiss();
					showLoadingDialog = null;
				}

				mProgressBar.setVisibility(View.GONE);
				if (lkLoginListener != null) {
					lkLoginListener.onFailed(-1);
				}

				if (PlayfunThirdLoginActivity.this != null) {
					if(mRegisterFailCode == CAN_NOT_CONNECT_HOST){
						Toast.makeText(PlayfunThirdLoginActivity.this,"網路連接異常,請重新登入",Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(PlayfunThirdLoginActivity.this,"登陸失敗！",Toast.LENGTH_SHORT).show();
					}
					LKSdkPlatform.getInstance().logoutquit(
							PlayfunThirdLoginActivity.this, null);
					finish();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(
				ResourceManager.lk_sdk_third_bg_xml, null);
		setContentView(view);
		mProgressBar = (ProgressBar) view
				.findViewWithTag("lk_playfun_progressbar");
		
		// equals is called on this value, so the extra must be present.
		String loginType = getIntent().getStringExtra("login_type");
		
		if(loginType.equals("facebook")){
			mLoginType = "facebook";
			fbUiLifecycleHelper = new UiLifecycleHelper(this, statusCallback);
			fbUiLifecycleHelper.onCreate(savedInstanceState);

			// Closes the active session and clears its token before opening, so a token cached
			// from an earlier login is not reused.
			Session session = Session.getActiveSession();
			session.closeAndClearTokenInformation();

			Log.i(TAG, session.isOpened() + ":" + session.isClosed());

			if (!session.isOpened() && !session.isClosed()) {
				// Asks for the public_profile, email and user_friends permissions.
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback).setPermissions(
								Arrays.asList("public_profile", "email",
										"user_friends")));
			} else {
				Session.openActiveSession(this, true, statusCallback);
			}
		}else if(loginType.equals("google")){
			mLoginType = "google";
			// The Google fragment goes into the lk_sdk_backview container; commitAllowingStateLoss
			// lets the commit go through even after state has been saved.
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			PlayFunGooglePlusFragment fragment = new PlayFunGooglePlusFragment(null);
			fragmentTransaction.add(ResourceManager.lk_sdk_backview, fragment);
			fragmentTransaction.commitAllowingStateLoss();
		}

	}
	/**
	 * Set only in onCreate, to "facebook" or "google"; the lifecycle overrides below call equals
	 * on it.
	 */
	private String mLoginType;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Passes the bundle to the helper so it can save the Facebook session state.
		if(mLoginType.equals("facebook")){
			if (fbUiLifecycleHelper != null) {
				fbUiLifecycleHelper.onSaveInstanceState(outState);
			}
		}
	}

	/**
	 * Once the session opens while the activity is resumed, it requests the current user, keeps
	 * the name as fbNickName, shows the dialog and starts registration with the session's access
	 * token.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {

			Log.d(TAG, "Session 1, Opened: " + session.isOpened()
					+ ", Closed: " + session.isClosed());

			if (isResumed) {

				// A session that did not open ends the activity without a toast.
				if (!session.isOpened()) {
					Log.e(TAG, "Not Opened");
					finish();
				} else {
					Request req = Request.newMeRequest(session,
							new Request.GraphUserCallback() {
								@Override
								public void onCompleted(GraphUser user,
										Response response) {
									if (user != null) {
										if(PlayfunThirdLoginActivity.this!=null){
											Log.i(TAG, "login success:"
													+ user.getUsername()
													+ ";userid:" + user.getId()
													+ "user.getName():"
													+ user.getName());
											fbNickName = user.getName();
											LKLoginListener lkLoginListener = UserInforApplication
													.getInstance()
													.getmLoginListener();
											try {
												showLoadingDialog = new ShowLoadingDialog(
														PlayfunThirdLoginActivity.this,
														fbNickName);
												showLoadingDialog.show();
												mSession = Session
														.getActiveSession();
												// Registration uses the access token of the active
												// session.
												registerAccount(mSession
														.getAccessToken());
												mProgressBar
														.setVisibility(View.VISIBLE);
											} catch (Exception e) {
												Log.i(TAG, "facebook error:"
														+ e);
												if (lkLoginListener != null) {
													lkLoginListener
															.onFailed(-1);
												}
												if (showLoadingDialog != null) {
													showLoadingDialog.dismiss();
													showLoadingDialog = null;
												}

												PlayfunThirdLoginActivity.this
														.finish();
											}
										}
									}else{
										if(PlayfunThirdLoginActivity.this!=null){
											Toast.makeText(PlayfunThirdLoginActivity.this,"登陸失敗",Toast.LENGTH_SHORT).show();
											PlayfunThirdLoginActivity.this.finish();
										}
									}
								}

							});
					// Runs the request in the background; onCompleted is called back later.
					req.executeAsync();
				}
			}
		}
	}
	
	/**
	 * Collects the register fields in order: the token twice, an encoded key, channel 11, the app
	 * id, the device id, the IP, and a key made from the token and the time. ConnectThread then
	 * sends them off the UI thread.
	 */
	private void registerAccount(String fbtoken) {
		String channelId = "11";
		try {
			Vector<Object> vector = new Vector<Object>();
			vector.addElement(fbtoken);
			vector.addElement(fbtoken);
			byte[] keyMd5 = Crypto.generateKey(this,
					MD5.getMD5("111111"),
					String.valueOf(System.currentTimeMillis()));
			String passWordMd5 = Base64.encodeBytes(keyMd5, Base64.DONT_BREAK_LINES);
			vector.addElement(passWordMd5);
			vector.addElement(Integer.parseInt(channelId));
			// parseInt throws if the app id is not numeric; the catch below then shows the failure
			// toast and ends the activity.
			vector.addElement(Integer.parseInt(LkAppInfor.getInstance().getmAppId()));
			vector.addElement(Utils.id(this));
			// fallback address when the device IP is unknown
			if(PublicToolUtil.getPhoneIp(this).equals("")){
				vector.addElement("203.0.113.50");
			}else{
				vector.addElement(PublicToolUtil.getPhoneIp(this));
			}
			
			// The second key is generated from the Facebook token and the current time in
			// milliseconds.
			byte[] key = Crypto.generateKey(this,
					fbtoken,
					String.valueOf(System.currentTimeMillis()));
			vector.addElement(Base64.encodeBytes(key, Base64.DONT_BREAK_LINES));
			
			
			ConnectThread cThread = new ConnectThread(
					ConnectContent.ACTION_THIRD_REGISTER, vector,
					mFaceBookRegister, PlayfunThirdLoginActivity.this);
			cThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			mProgressBar.setVisibility(View.GONE);
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
				showLoadingDialog = null;
			}
			if(PlayfunThirdLoginActivity.this!=null){
				Toast.makeText(PlayfunThirdLoginActivity.this,"登陸失敗！",Toast.LENGTH_SHORT).show();
				PlayfunThirdLoginActivity.this.finish();
			}
		}
	}

	/**
	 * Sends the passport name from registration with an encoded key, channel 11, the IP and a key
	 * made from the passport name and PublicToolUtil.getNowTime(). The reply comes back through
	 * mLkLoginListener.
	 */
	private void loginAccount() {
		String channelId = "11";
		try {

			Vector<Object> vector = new Vector<Object>();
			vector.addElement(mFbUid);
			byte[] keyMd5 = Crypto.generateKey(this,
					MD5.getMD5("111111"),
					String.valueOf(System.currentTimeMillis()));
			String passWordMd5 = Base64.encodeBytes(keyMd5, Base64.DONT_BREAK_LINES);
			vector.addElement(passWordMd5);
			vector.addElement(Integer.parseInt(channelId));
			if(PublicToolUtil.getPhoneIp(this).equals("")){
				vector.addElement("203.0.113.50");
			}else{
				vector.addElement(PublicToolUtil.getPhoneIp(this));
			}
			
			byte[] key = Crypto.generateKey(this, mFbUid,
					PublicToolUtil.getNowTime() + "");
			vector.addElement(Base64.encodeBytes(key, Base64.DONT_BREAK_LINES));
			
			ConnectThread cThread = new ConnectThread(
					ConnectContent.ACTION_LOGIN, vector, mLkLoginListener,
					PlayfunThirdLoginActivity.this);
			cThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
				showLoadingDialog = null;
			}
			mProgressBar.setVisibility(View.GONE);
			if(PlayfunThirdLoginActivity.this!=null){
				Toast.makeText(PlayfunThirdLoginActivity.this,"登陸失敗！",Toast.LENGTH_SHORT).show();
				PlayfunThirdLoginActivity.this.finish();
			}
		}
	}
	/**
	 * Tears down the Facebook helper only for the facebook type.
	 */
	public void onDestroy() {
		super.onDestroy();
		if(mLoginType.equals("facebook")){
			if (fbUiLifecycleHelper != null) {
				Log.i(TAG, "fbUiLifecycleHelper onDestroy");
				fbUiLifecycleHelper.onDestroy();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mLoginType.equals("facebook")){
			// Cleared before the helper is paused so that status callbacks arriving from here on
			// are ignored.
			isResumed = false;

			Log.i(TAG, "fbUiLifecycleHelper onPause");
			fbUiLifecycleHelper.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mLoginType.equals("facebook")){
			isResumed = true;
			Log.i(TAG, "fbUiLifecycleHelper onResume");
			fbUiLifecycleHelper.onResume();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if(mLoginType.equals("facebook")){
			// Passes the Facebook login activity's result to the helper, which updates the session
			// and fires statusCallback.
			fbUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
		}
	}
}
