/*
 * Shows the Facebook share dialog for a link with caption, picture, description and name, through
 * a lazily created shared instance. Each share builds a fresh UiLifecycleHelper to track the
 * presented dialog call, and any exception while building or presenting it ends in a toast asking
 * the user to install the Facebook client.
 */
package com.lk.sdk;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

public class FaceBookShare {

	private static FaceBookShare mFaceBookShare = null;
	private UiLifecycleHelper uiHelper;

	public static FaceBookShare getInstance() {
		if (mFaceBookShare == null) {
			mFaceBookShare = new FaceBookShare();
		}
		return mFaceBookShare;
	}

	public void facebookShare(Activity activity, String shareUrl,
			String shareAppName, String sharePicture, String shareContent,
			String shareName) {
		FacebookDialog shareDialog = null;
		try {
			uiHelper = new UiLifecycleHelper(activity, null);
			shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
					.setLink(shareUrl).setCaption(shareAppName)
					.setPicture(sharePicture).setDescription(shareContent)
					.setName(shareName).build();
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("lk_sdk", "facebook:" + e);
			Toast.makeText(activity, "請先安裝facebook客戶端", Toast.LENGTH_SHORT).show();
		}
	}
}
