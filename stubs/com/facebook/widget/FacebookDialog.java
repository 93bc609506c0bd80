// Stand-in for the Facebook SDK 3 com.facebook.widget.FacebookDialog: the share dialog. build() fails when
// the Facebook app (com.facebook.katana) is not installed; present() hands the share to that app by an intent.
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * build() throws IllegalStateException when the Facebook app is missing, unlike the Facebook SDK,
 * whose build() throws a FacebookException with the same message, so a caller that catches only
 * FacebookException will not catch this one.
 */
public class FacebookDialog {

	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	private static final int DIALOG_REQUEST_CODE = 0xfacf;

	public static class PendingCall {
		private final int mRequestCode;

		PendingCall(int requestCode) {
			mRequestCode = requestCode;
		}

		public int getRequestCode() {
			return mRequestCode;
		}
	}

	private final Activity mActivity;
	private final Intent mIntent;

	private FacebookDialog(Activity activity, Intent intent) {
		mActivity = activity;
		mIntent = intent;
	}

	public PendingCall present() {
		mActivity.startActivityForResult(mIntent, DIALOG_REQUEST_CODE);
		return new PendingCall(DIALOG_REQUEST_CODE);
	}

	public static class ShareDialogBuilder {
		private final Activity mActivity;
		private final Intent mIntent = new Intent("com.facebook.platform.PLATFORM_ACTIVITY")
				.setPackage(FACEBOOK_PACKAGE);

		public ShareDialogBuilder(Activity activity) {
			mActivity = activity;
		}

		public ShareDialogBuilder setLink(String link) {
			mIntent.putExtra("com.facebook.platform.extra.LINK", link);
			return this;
		}

		public ShareDialogBuilder setCaption(String caption) {
			mIntent.putExtra("com.facebook.platform.extra.SUBTITLE", caption);
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			mIntent.putExtra("com.facebook.platform.extra.IMAGE", picture);
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			mIntent.putExtra("com.facebook.platform.extra.DESCRIPTION", description);
			return this;
		}

		public ShareDialogBuilder setName(String name) {
			mIntent.putExtra("com.facebook.platform.extra.TITLE", name);
			return this;
		}

		public FacebookDialog build() {
			try {
				mActivity.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
			} catch (PackageManager.NameNotFoundException e) {
				throw new IllegalStateException(
						"Unable to create Intent; this likely means the Facebook app is not installed.");
			}
			return new FacebookDialog(mActivity, mIntent);
		}
	}
}
