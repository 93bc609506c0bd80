/*
 * Keeps GCM registration state in a lazily created singleton. initGcm records the activity and
 * listener, reads the sender id from the "GcmSenderId" meta-data, and checks Google Play services.
 * If they are unavailable it reports failure at once. If an id is already stored it reports that
 * id at once; otherwise registerBackground registers on a worker thread and stores a non-empty id.
 * initGcm must run first, since the task reads the activity, sender id and listener that it sets.
 */
package com.lk.korea.gcm;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class KoreaGCMManager {

	private static KoreaGCMManager mKoreaGCMManager = null;
	private Activity mActivity;
	private String mGcmSenderId = "";
	private String mGcmRegisterId = "";
	private String TAG = "LK_Platform";
	private GoogleCloudMessaging mGCM;
	private GCMCallBackListener mGcmBackListener;

	/**
	 * The first call creates the instance, and later calls get the same object, so the fields from
	 * the last initGcm persist.
	 */
	public static KoreaGCMManager getInstance() {
		if (null == mKoreaGCMManager) {
			mKoreaGCMManager = new KoreaGCMManager();
		}
		return mKoreaGCMManager;
	}

	public void initGcm(Activity activity, GCMCallBackListener listener) {
		mActivity = activity;
		mGcmBackListener = listener;
		mGcmSenderId = GoogleUtil.getMeteDataByKey(mActivity, "GcmSenderId");
		Log.i(TAG, "google_isgoogle gcm senderid:" + mGcmSenderId);
		Log.i(TAG, "google_isgoogle available:"
				+ GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity));
		// Any status other than SUCCESS, such as missing or outdated services, reports failure and
		// skips registration.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
			listener.onInitFailCallBack();
		} else {
			Log.i(TAG,
					"getRegisterId" + GoogleUtil.getRegisterId(mActivity));
			if (TextUtils.isEmpty(GoogleUtil.getRegisterId(mActivity))) {
				registerBackground();
			} else {
				listener.onRigisterOkCallBack(GoogleUtil.getRegisterId(mActivity));
			}
		}
	}

	private void registerBackground() {
		// The task is created and started on the main thread, as AsyncTask requires.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AsyncTask() {
					@Override
					protected Object doInBackground(Object... params) {
						try {
							// Only the GCM instance is made once; every call registers and calls
							// back either way, so a try that failed can be repeated.
							if (mGCM == null) {
								mGCM = GoogleCloudMessaging
										.getInstance(mActivity);
							}
							// register blocks on the network, which is why it runs in
							// doInBackground.
							mGcmRegisterId = mGCM.register(mGcmSenderId);
							Log.i(TAG, "begin google cloud message mGcmRegisterId:"
											+ mGcmRegisterId);
							if (TextUtils.isEmpty(mGcmRegisterId)) {
								// Both callbacks here run on the worker thread, so listeners must
								// not touch views directly.
								mGcmBackListener.onInitFailCallBack();
							} else {
								GoogleUtil.storeRegisterId(mActivity,
										mGcmRegisterId);
								mGcmBackListener
										.onRigisterOkCallBack(mGcmRegisterId);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mGcmBackListener.onInitFailCallBack();
						}
						return null;
					}
				}.execute(null, null, null, null);
			}
		});
	}

	/**
	 * onRigisterOkCallBack receives the registration id; onInitFailCallBack gets no reason.
	 */
	public interface GCMCallBackListener {
		void onRigisterOkCallBack(String googleId);

		void onInitFailCallBack();
	}
}
