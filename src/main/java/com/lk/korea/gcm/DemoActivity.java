/*
 * Demonstrates local notifications from a screen with two buttons: one posts a notification whose
 * expanded view shows a picture fetched over the network, the other posts a plain text
 * notification. Each click builds a NotificationCompat.Builder in sendNotification or
 * sendNotifications. With a non-empty image URL, that builder goes to the ImageGet task, which
 * downloads the bitmap off the main thread and posts the notification in onPostExecute; otherwise
 * the notification is posted at once. Every post uses the static NOTIFICATION_ID and then
 * increments it, so successive notifications stack instead of replacing each other. GCM
 * registration is started through KoreaGCMManager before the layout is set, and its callbacks only
 * log.
 */
package com.lk.korea.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lk.hero.R;

import java.io.InputStream;
import java.net.URL;

public class DemoActivity extends Activity {

	private Button imageMsg;
	private Button textMsg;
	/**
	 * Shared by all instances and starting at 1: the first post uses id 1 and leaves 2 for the
	 * next.
	 */
	public static int NOTIFICATION_ID = 1;
	private String TAG = "LK_PLATFORM";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initGcm may call back synchronously, when a stored id exists or Play services are
		// missing, or later from a worker thread.
		init();
		setContentView(R.layout.com_facebook_friendpickerfragment);
		imageMsg = (Button) findViewById(R.id.push_demo_image_msg);
		textMsg = (Button) findViewById(R.id.push_demo_text_msg);

		imageMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String Txt = "英雄之剑真好玩，大家一起来玩了。。。。";
				String title = "新活動開始詳情看大圖";
				String imgUrl = "http://jpppt.com/uploads/allimg/130405/1-1304051331445c.jpg";
				// The non-empty URL sends sendNotification down the ImageGet branch.
				sendNotification(Txt, title, imgUrl, DemoActivity.this);
			}
		});

		textMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String Txt = "英雄之剑真好玩，大家一起来玩了。。。。";
				String title = "英雄之剑";
				String imgUrl = "";
				// The empty URL makes sendNotifications post immediately without a picture.
				sendNotifications(Txt, title, imgUrl, DemoActivity.this);
			}
		});
	}

	/**
	 * Tapping the result reopens DemoActivity. The small icon is the drawable named "app_icon", or
	 * 0 if none exists. Any exception is printed and no notification appears.
	 */
	private void sendNotification(String txt, String title, String imageUrl,
			Context context) {
		try {
			NotificationManager notifitionManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(context, DemoActivity.class);
			// If DemoActivity is already on top, the tap reuses that instance rather than stacking
			// another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with the same intent makes every call share one PendingIntent, and
			// FLAG_UPDATE_CURRENT keeps it while refreshing its extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);
			builder.setContentTitle(title);
			builder.setContentText(txt);
			builder.setContentIntent(pendingIntent);
			builder.setAutoCancel(true);
			builder.setSmallIcon(GoogleUtil.getImageId(context,
					"app_icon"));
			builder.setOngoing(false);
			builder.setPriority(Notification.PRIORITY_DEFAULT);
			builder.setDefaults(Notification.DEFAULT_VIBRATE);

			// isEmpty is true for both null and "", so either skips the download.
			if (!TextUtils.isEmpty(imageUrl)) {
				new ImageGet(builder, imageUrl, notifitionManager, txt,
						title).execute("");
			} else {
				Notification notify = builder.build();
				notifitionManager.notify(NOTIFICATION_ID, notify);
				NOTIFICATION_ID++;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * An inner class, so it can reach DemoActivity.this and TAG; the argument given to execute is
	 * ignored.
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
				PrintLog2txt.submitException(DemoActivity.this);
				URL url = new URL(this.mImageUrl);
				InputStream in = url.openStream();
				// bitmap stays null if the stream cannot be decoded or any step throws.
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread once the download returns, whether or not a bitmap was
			// obtained.
			try {
				Log.i(TAG, "onPostExecute:" + result);
				PrintLog2txt.submitException(DemoActivity.this);
				// The bitmap, summary and big title appear only in the expanded view; the
				// collapsed view keeps the builder's title and text.
				mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
						.bigPicture((Bitmap) result)
						.setSummaryText(txtContent).setBigContentTitle(titleContent));
				Notification notify = mBuilder.build();
				// Plain assignment replaces every flag that build() set, leaving only
				// FLAG_AUTO_CANCEL.
				notify.flags = Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(NOTIFICATION_ID, notify);
				NOTIFICATION_ID++;
				PrintLog2txt.submitException(DemoActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Differs from sendNotification in three ways: the tap opens the app's launch activity, the
	 * icon is the application icon, and priority and defaults are MAX and ALL.
	 */
	private void sendNotifications(String txt, String title, String imageUrl,
			Context context) {
		try {
			NotificationManager notifitionManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			String pkgName = context.getPackageName();
			// Returns null when the package has no launcher activity; setFlags then throws, the
			// catch below handles it, and nothing is posted.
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
	 * Only starts registration through the singleton; both callbacks just log.
	 */
	private void init() {
		KoreaGCMManager.getInstance().initGcm(this,
				new KoreaGCMManager.GCMCallBackListener() {
					@Override
					public void onRigisterOkCallBack(String googleId) {
						Log.i(TAG, "Google Register Id :" + googleId);
					}

					@Override
					public void onInitFailCallBack() {
						Log.i(TAG, "google gcm init fail");
					}
				});
	}
}
