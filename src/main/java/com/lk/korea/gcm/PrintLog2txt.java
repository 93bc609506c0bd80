package com.lk.korea.gcm;

import android.content.Context;
import android.text.TextUtils;

import com.lk.sdk.exception.CrashHandler;

import java.io.FileOutputStream;

/**
 * Writes the device log (the same logcat dump CrashHandler takes) into the app's private
 * push_log.txt, replacing the last one. Without a log command nothing is written.
 */
public class PrintLog2txt {

	public static void submitException(Context context) {
		String log = CrashHandler.getLogcat();
		if (TextUtils.isEmpty(log)) {
			return;
		}
		try {
			FileOutputStream fos = context.openFileOutput("push_log.txt",
					Context.MODE_PRIVATE);
			fos.write(log.getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
