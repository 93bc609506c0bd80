/*
 * Connects the LK platform SDK to Unity through one eagerly built singleton: Unity calls its
 * public methods, which forward to LKSdkPlatform, many of them on the UI thread, and the SDK
 * listeners installed by init call the inherited on... methods that message Unity. init has to run
 * first, since it installs the login, bind, register and logout listeners, sets the visitor flag
 * that onInitFinish reports, and refreshes the Activity that several calls use. Other methods
 * start Facebook shares and app events, report role info and register for push messages.
 */
package com.lk.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.listener.LKBindAccountListener;
import com.taldatec.sdk.listener.LKInitListener;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.listener.LKSendRegisterListener;
import com.taldatec.sdk.listener.LkLogoutListener;
import com.taldatec.sdk.util.ResourceManager;
import com.lk.korea.gcm.KoreaGCMManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class PlatformState extends BasePlatformState {

	/**
	 * Captured when the singleton is built and captured again by init; used by logout,
	 * switchAccount, fbShare, bindAccount, sendGoogleId and enterGame.
	 */
	private Activity mActivity;
	public static String TAG = "lk_sdk";

	/**
	 * Built when the class is first used, so the constructor reads UnityPlayer.currentActivity at
	 * that moment.
	 */
	private static final PlatformState _instance = new PlatformState();

	public static PlatformState getInstance() {
		return _instance;
	}

	public PlatformState() {
		mActivity = UnityPlayer.currentActivity;
	}

	public void init() {
		Log.i(TAG, "lk_sdk_init");
		mActivity = UnityPlayer.currentActivity;
		// All SDK setup is posted to the UI thread, so init returns before the SDK is initialised.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ResourceManager.init(UnityPlayer.currentActivity);
				LKSdkPlatform.getInstance().init(
						UnityPlayer.currentActivity,
						getMeteDataByKey(mActivity, "TALDATEC_APPID"),
						getMeteDataByKey(mActivity, "TALDATEC_APPKEY"),
						new LKInitListener() {

							@Override
							public void onSuccess(String msg) {
								Log.i(TAG, "onSuccess" + msg);
								// A "true" result is stored as visitor "0" and anything else as
								// "1"; this must happen before onInitFinish, which reads the flag
								// through getVisitor for the isregister field.
								if(msg.equals("true")){
									 PlatformState.getInstance().setmVisitor("0");
								}else{
									PlatformState.getInstance().setmVisitor("1");
								}
								PlatformState.getInstance().onInitFinish();
							}

							@Override
							public void onFailed(int code) {
								// A failed init is only logged, and Unity receives no
								// onSdkInitFinish.
								Log.i(TAG, "onFailed" + code);
							}
						});
				
				LKSdkPlatform.getInstance().setLoginListener(
						new LKLoginListener() {

							@Override
							public void onSuccess(String msg) {
								Log.i(TAG, "lk_sdk_login_finish");
								JSONObject object;
								try {
									// Missing fields become "" through optString, and a payload
									// that is not JSON reports onLoginFailed instead.
									object = new JSONObject(msg);
									String userName = object
											.optString("userName");
									String uid = object.optString("uid");
									String userType = object
											.optString("userType");
									String token = object.optString("token");
									PlatformState.getInstance().onLoginFinish(
											userType, userName, uid, token);

								} catch (Exception e) {
									PlatformState.getInstance().onLoginFailed();
									e.printStackTrace();
								}

							}

							@Override
							public void onFailed(int statuCode) {
								PlatformState.getInstance()
										.onLoginFailed();
							}
					
						});

				// A missing TALDATEC_SCREENORIENTATION entry gives "", and parseInt then throws
				// NumberFormatException out of this Runnable before the listeners below are set.
				LKSdkPlatform.getInstance().setScreenOrientation(
						Integer.parseInt(getMeteDataByKey(mActivity,
								"TALDATEC_SCREENORIENTATION")));

				LKSdkPlatform.getInstance().setBindAccount(
						new LKBindAccountListener() {

							@Override
							public void onSuccess(String msg) {
								Log.i(TAG, "lk_sdk_register_finish");
								PlatformState.getInstance().onIDBind(msg);
							}

							// A failed bind, like a failed register below, sends nothing to Unity.
							@Override
							public void onFailed(int code) {
							}
						});
				
				LKSdkPlatform.getInstance().setRegisterAccount(new LKSendRegisterListener() {
					@Override
					public void onSuccess(String msg) {
					PlatformState.getInstance().onRegisterFinish();	
					}
					@Override
					public void onFailed(int code) {
					}
				});

			
				LKSdkPlatform.getInstance().setLogoutListener(
						new LkLogoutListener() {

							@Override
							public void onSuccess(String msg) {
								Log.i("lk_sdk_logout", "logout_success!");
								PlatformState.getInstance().onLogoutFinish();
							}

							@Override
							public void onFailed(int code) {
								Log.i(TAG, "lk_sdk_login_fail");
								// Logout failures are reported to Unity as login results: code 2
								// becomes a login cancel and any other code a login failure.
								if(code == 2){
									PlatformState.getInstance().onLoginCancel();									
								}else{
									PlatformState.getInstance().onLoginFailed();	
								}
							
							}
						});

			}
		});

	}

	public void login() {
		Log.i("lk_sdk_login", "bigin_login!");
		// Runs on the caller's thread, unlike the calls here that post to the UI thread.
		LKSdkPlatform.getInstance().login(UnityPlayer.currentActivity);
	}

	public void userCenter() {
	}

	public void pay(final String amount, final String productID,
			final String customInfo, final String productDesc,
			final String orderId) {
		Log.i(TAG, "customInfo:" + customInfo + ";productID:" + productID);
		Log.i(TAG, "productDesc:" + productDesc);
		Log.i(TAG, "orderId:" + orderId);
		Log.i(TAG, "amount:" + amount);

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Success, failure and cancel map to PAY_STATUS SUCCESS, FAILED and CANCEL for
				// onPayFinish; the failure code and messages are not passed on.
				LKSdkPlatform.getInstance().pay(
						UnityPlayer.currentActivity,
						amount,
						productID,
						customInfo,
						productDesc,
						orderId,
						"",
						new LKPayListener() {

							@Override
							public void onSuccess(String infoMsg) {
								PlatformState.getInstance().onPayFinish(
										PAY_STATUS.SUCCESS);
							}

							@Override
							public void onFailed(int code) {

								PlatformState.getInstance().onPayFinish(
										PAY_STATUS.FAILED);
							}

							@Override
							public void onCancel(String cancelMsg) {

								PlatformState.getInstance().onPayFinish(
										PAY_STATUS.CANCEL);
							}
						});
			}
		});
	}

	/**
	 * Logs out through the SDK (forgets the user and the remembered login type), then reports
	 * onLogoutFinish to Unity.
	 */
	public void logout() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.i(TAG, "begin logout");
				// No listener is passed, and onLogoutFinish is sent as soon as logoutquit returns,
				// without waiting on any SDK result.
				LKSdkPlatform.getInstance().logoutquit(mActivity, null);
				PlatformState.getInstance().onLogoutFinish();
			}
		});

	}

	public void bbs() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});

	}

	public void switchAccount() {

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LKSdkPlatform.getInstance().switchAccount(mActivity);
			}
		});

	}

	/**
	 * 退出游戏
	 */
	public void deinit() {

		// Only tells Unity that the platform was left; no SDK call is made.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.i(TAG, "deinit");
				PlatformState.getInstance().onLeavePlatform();
			}
		});
	}

	/**
	 * 上报角色信息：gameRole 玩家昵称，gameServer 区服，playerId 玩家 ID
	 */
	public void initService(String gameRole, String gameServer, String playerId) {
		// Passed straight to the SDK on the caller's thread.
		LKSdkPlatform.getInstance().initService(gameRole, gameServer, playerId);

	}

	/**
	 * Static, so the flag is shared across instances; it stays empty until the init listener
	 * stores "0" or "1".
	 */
	private static String mVisitor = "";

	public String getmVisitor() {
		return mVisitor;
	}

	public void setmVisitor(String vistor) {
		mVisitor = vistor;
	}

	public void fbShare(final String shareUrl, final String shareAppName,
			final String sharePicture, final String shareContent,
			final String shareName, final String ext) {

		// Runs on mActivity, so init should have refreshed it first; the ext argument is only
		// logged.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.i(TAG, "shareUrl:" + shareUrl);
				Log.i(TAG, "shareAppName:" + shareAppName);
				Log.i(TAG, "sharePicture:" + sharePicture);
				Log.i(TAG, "shareContent:" + shareContent);
				Log.i(TAG, "shareName:" + shareName);
				Log.i(TAG, "ext:" + ext);
				FaceBookShare.getInstance().facebookShare(mActivity, shareUrl,
						shareAppName, sharePicture, shareContent, shareName);
			}
		});
	}

	public void bindAccount() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.i(TAG, "bindAccount");
				LKSdkPlatform.getInstance().onBindAccount();
			}
		});

	}

	/**
	 * 韩版发送google推送消息
	 */
	public void sendGoogleId() {
		try {
			Log.i(TAG, "begin google gcm id");
			KoreaGCMManager.getInstance().initGcm(mActivity,
					new KoreaGCMManager.GCMCallBackListener() {

						@Override
						public void onInitFailCallBack() {
							// A failed GCM setup is only logged, and Unity receives no message.
							Log.i(TAG, "onInitFailCallBack");
						}

						@Override
						public void onRigisterOkCallBack(String googleId) {
							Log.i(TAG, "onRigisterOkCallBack:" + googleId);
							// Both branches call the same Unity method, so a null or empty id is
							// sent as "".
							if (!TextUtils.isEmpty(googleId)) {
								UnityPlayer.UnitySendMessage(getGameObjName(),
										"onReceiveGoogleIdFinish", googleId);
							} else {
								UnityPlayer.UnitySendMessage(getGameObjName(),
										"onReceiveGoogleIdFinish", "");
							}
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void enterGame(String serverID, String json) {
		try {
			// Only roleLevel and userName are read, and missing keys give ""; invalid JSON is
			// printed and no event is logged.
			JSONObject data = new JSONObject(json);
			String level = data.optString("roleLevel");
			String roleid = data.optString("userName");
			AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
			Bundle parameters = new Bundle();
			parameters.putString("fb_mobile_level_achieved", level);
			parameters.putString("fb_content_id", roleid);
			// Logs a Facebook app event named "logEvent" whose parameters are the level and the
			// userName as content id.
			logger.logEvent("logEvent", parameters);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public String getPlatform() {
		// Sent as the payload of the cancel, failure, leave, user-center and logout callbacks, and
		// as the platform field of the init message.
		return "Platform_lk";// 获得平台名称
	}

	@Override
	public String getVisitor() {
		// Returns the static flag written by the init listener, which is "" until the SDK reports
		// a successful init.
		return mVisitor;
	}
}
