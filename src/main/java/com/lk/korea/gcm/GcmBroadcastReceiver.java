/*
 * Turns incoming GCM broadcasts into system notifications. onReceive ignores deleted-message
 * notices; otherwise it reads the "message" extra, restores its quotes, parses it as JSON for
 * "Txt" and "ImgURL", and hands these with the "title" extra to sendNotification. That method
 * builds a maximum-priority notification that opens the app's launch activity. With an image URL,
 * ImageGet fetches the bitmap in the background and posts a big-picture notification; otherwise it
 * posts at once. Both paths use the static NOTIFICATION_ID and then increment it.
 */
package com.lk.korea.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class GcmBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Static, so the counter carries over from one receiver instance to the next within the
	 * process.
	 */
	public static int NOTIFICATION_ID = 1;
	private Context mContext;
	private String TAG = "LK_Platform";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			GoogleCloudMessaging mGCM = GoogleCloudMessaging
					.getInstance(context);
			String messageType = mGCM.getMessageType(intent);
			// A notice that the server dropped pending messages; it carries no content, so only
			// the result code is set.
			if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				setResultCode(Activity.RESULT_OK);
			} else {
				// A null extras bundle throws here and is absorbed by the outer catch.
				String msg = intent.getExtras().toString();
				Log.i("GOOGLE_GCM", "messageContent:" + msg);
				if (!TextUtils.isEmpty(msg)) {
					// The payload arrives with '#' in place of double quotes
					msg = intent.getExtras().getString("message")
							.replace('#', '"');
					final String title = intent.getExtras().getString("title");
					// Example: {#Txt#:#hi#,#ImgURL#:##} becomes {"Txt":"hi","ImgURL":""}, giving
					// Txt "hi" and an empty imgUrl, so the notification posts without a picture;
					// optString also yields "" for a missing key.
					JSONObject jsonObject = new JSONObject(msg);
					String Txt = jsonObject.optString("Txt");
					String imgUrl = jsonObject.optString("ImgURL");
					sendNotification(Txt, title, imgUrl, context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendNotification(String txt, String title, String imageUrl,
			Context context) {
		// Stored before any ImageGet is created, because that task reads mContext in both of its
		// steps.
		mContext = context;
		try {
			NotificationManager notifitionManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			String pkgName = context.getPackageName();
			Intent notificationIntent = context.getPackageManager()
					.getLaunchIntentForPackage(pkgName);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);
			builder.setContentTitle(title);
			builder.setContentText(txt);
			builder.setContentIntent(contentIntent);
			builder.setAutoCancel(true);

			int iconId = context.getPackageManager()
					.getApplicationInfo(pkgName, PackageManager.GET_META_DATA).icon;

			builder.setSmallIcon(iconId);
			builder.setPriority(Notification.PRIORITY_MAX);
			builder.setDefaults(Notification.DEFAULT_ALL);

			if (!TextUtils.isEmpty(imageUrl)) {
				new ImageGet(builder, imageUrl, notifitionManager, txt,
						title).execute("");
			} else {
				Notification notify = builder.build();
				notify.flags = Notification.FLAG_AUTO_CANCEL;
				notifitionManager.notify(NOTIFICATION_ID, notify);
				NOTIFICATION_ID++;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Mirrors the task in DemoActivity but takes its context from mContext. It returns a Bitmap,
	 * or null on any failure, and posts in onPostExecute on the main thread.
	 */
	class ImageGet extends AsyncTask {
		private NotificationCompat.Builder mBuilder;
		private String mImageUrl;
		private NotificationManager mNotificationManager;
		private String txtContent;
		private String titleContent;

		public ImageGet(NotificationCompat.Builder builder,
				String imageUrl, NotificationManager notificationManager,
				String txt, String title) {
			this.mBuilder = builder;
			this.mImageUrl = imageUrl;
			this.mNotificationManager = notificationManager;
			this.txtContent = txt;
			this.titleContent = title;
		}

		@Override
		protected Object doInBackground(Object... params) {
			Bitmap bitmap = null;
			try {
				Log.i(TAG, "doInBackground:" + this.mImageUrl);
				PrintLog2txt.submitException(mContext);
				URL url = new URL(this.mImageUrl);
				InputStream in = url.openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				Log.i(TAG, "onPostExecute:" + result);
				PrintLog2txt.submitException(mContext);
				mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
						.bigPicture((Bitmap) result)
						.setSummaryText(txtContent).setBigContentTitle(titleContent));

				Notification notify = mBuilder.build();
				notify.flags = Notification.FLAG_AUTO_CANCEL;
				// Bumped after each post, so a new picture does not replace the last one.
				mNotificationManager.notify(NOTIFICATION_ID, notify);
				NOTIFICATION_ID++;
				PrintLog2txt.submitException(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
