/*
 * Catches uncaught Java exceptions, and native crashes when the native library loads, then writes
 * a text report of device details, the failure and its stack traces to a file and uploads that
 * file on a background thread. init stores the context, reads an optional upload address and
 * installs the single shared instance as the process-wide default handler, keeping the previous
 * handler. On a Java crash, uncaughtException builds the report through handleException and
 * submitInformation, waits for the upload thread, then passes the crash to the previous handler.
 * onNativeCrashed starts a proxy activity, or falls back to submitException, which uses recent
 * logcat output as the report body.
 */
package com.lk.sdk.exception;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lk.sdk.Utils;
import com.taldatec.sdk.util.PublicToolUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 捕获崩溃日志并上传
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * TAG
     */
    @SuppressWarnings("unused")
    private static final String TAG = "lk_sdk_log";
    /**
     * CrashHandler实例
     */
    private static CrashHandler mInstance = new CrashHandler();
    /**
     * 程序的Context对象
     */
    private Context mContext;
    /**
     * 系统默认的UncaughtException处理类
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * 上传地址
     */
    private String mSubmitUrl = "http://bklog.example/uploadLog";

    /**
     * 设备id
     */
    private String mDeviceId;

    /**
     * sdk版本号
     */
    private String mContextVersion;

    /**
     * Set once the native library has loaded; init checks it so the native jniInit is only called
     * when its library is present.
     */
    private boolean SoLoadSucc = false;

    /**
     * 正在上传日志的线程
     */
    private Thread mUploadThread;

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
        try {
            if (!SoLoadSucc) {
                // System.loadLibrary maps the name to the platform file, libCrashHandler.so on
                // Android.
                System.loadLibrary("CrashHandler");
                SoLoadSucc = true;
            }
        } catch (Throwable e) {
            // 没有当前 ABI 的 so（UnsatisfiedLinkError）时只捕获 Java 崩溃
            e.printStackTrace();
        }
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     *
     * @return CrashHandler
     */
    public static CrashHandler getInstance() {
        // The instance is created eagerly when the class initializes, so the library load is tried
        // then, before any call to init.
        return mInstance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // mContext must be set before a crash, because handleException passes it to the report
        // code and onNativeCrashed reads it through the shared instance.
        mContext = context;
        readLogUrl(context);
        // 获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);

        // Calling the native method without its library loaded would throw UnsatisfiedLinkError.
        if (SoLoadSucc) {
            jniInit();
        }
    }
    
    /**
     * assets/property.cfg 中设置了 logUrl 时，日志上传到该地址
     */
    private void readLogUrl(Context context) {
        // If the key is missing or empty, the built-in address stays in use.
        String logUrl = PublicToolUtil.getPropertiesURL(context, "logUrl");
        if (!TextUtils.isEmpty(logUrl)) {
            mSubmitUrl = logUrl;
        }
    }

    /**
     * The version is stored after init, so a report includes it only for crashes after this
     * returns. Calling init(Context) alone leaves it null, and the SDKVersion line is left out.
     */
    public void init(Context context, String version) {
    	init(context);
    	mContextVersion = version;
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Nothing happens for null. Otherwise the report is written and an upload is started,
        // which sets mUploadThread.
        handleException(ex);
        // 系统处理会结束进程，先等日志上传完（最多 15 秒，与其他请求的超时相同）
        try {
            // mUploadThread holds only the most recently started upload. The join waits up to
            // 15000 ms, then goes on whether or not the upload finished.
            if (mUploadThread != null) {
                mUploadThread.join(15 * 1000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The previous handler is restored before the crash is passed to it. If there was no
        // previous handler, the method just returns.
        if (mDefaultHandler != null) {
            //传给系统处理
            Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
        	mDefaultHandler.uncaughtException(thread, ex);
        }

    }

    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     *
     * @param ex 异常
     * @return true:如果处理了该异常信息;否则返回false.
     */
    public boolean handleException(Throwable ex) {
        // Returns false for null without touching the context. Any non-null throwable gives true,
        // even if writing the file failed, because the result of submitInformation is not checked.
        if (ex == null) {
            return false;
        }
        //收集设备参数信息 
        submitInformation(mContext, ex);

        return true;
    }

    /**
     * 获取设备信息
     *
     * @param context context
     */
    public HashMap<String, String> getDeviceInfo(Context context) {
        // The keys become the key=value lines at the top of each report. HashMap iteration order
        // means their order in the file is not fixed.
        HashMap<String, String> device = new HashMap<String, String>();
        device.put("ApplicationPackageName", context.getPackageName());
        device.put("ApplicationVersion", getVersion(context));
        device.put("ApplicationName", getApplicationName(context));

        // Time is epoch milliseconds as a decimal string, so 1000 ms after the epoch becomes
        // "1000".
        Date d = new Date();
        long longtime = d.getTime();
        device.put("Time", longtime + "");

        // BRAND and PRODUCT are joined with no separator between them.
        device.put("PhoneModel", Build.BRAND + Build.PRODUCT);
        device.put("PhoneOs", Build.VERSION.RELEASE);
        try {
            // If Utils.id throws, PhoneUnique is left out and mDeviceId keeps its previous value,
            // which is null until the first success. The file name then contains that value.
            mDeviceId = Utils.id(context);
            device.put("PhoneUnique", mDeviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        device.put("PhoneCpu", Build.CPU_ABI);
        return device;
    }

    /**
     * 保存错误日志信息到文件中
     *
     * @param ex 异常
     * @return 返回文件名称, 便于将文件传送到服务器
     */
    private String submitInformation(Context context, Throwable ex) {
        // Report layout: one key=value line per device field, then CrashReason, ErrorLog and, if
        // set, SDKVersion, each ending in CRLF.
        Map<String, String> info = getDeviceInfo(context);
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : info.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\r\n");
        }
        // getMessage can return null, which appears in the report as the text "null".
        sb.append("CrashReason=" + ex.getMessage() + "\r\n");

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // The trace goes into the string writer for the report. The loop below then adds each
        // cause's own full trace, followed by CRLF, and the next call prints the top trace to
        // standard error.
        ex.printStackTrace(printWriter);
        ex.printStackTrace();
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            printWriter.append("\r\n");
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append("ErrorLog=" + result + "\r\n");

        if (mContextVersion != null) {
        	sb.append("SDKVersion=" + mContextVersion + "\r\n");
        }
        
        // For app Demo, package com.a.b, version 1.0, device id X and time 123, the name is
        // "Demo_com.a.b_1.0_X_123.txt". The millisecond suffix keeps reports from the same device
        // apart.
        String fileName = info.get("ApplicationName") + "_" + info.get("ApplicationPackageName") + "_" + info.get("ApplicationVersion")
                + "_" + mDeviceId + "_" + String.valueOf(System.currentTimeMillis()) + ".txt";
        // With external storage mounted, the report goes to a fixed folder there. Otherwise it
        // goes to the app cache, found through mContext rather than the context argument.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File dir = new File(Environment.getExternalStorageDirectory() + "/taldatec/buginfor");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(dir + "/" + fileName);
                fos.write(sb.toString().getBytes());
                fos.close();

                // The upload runs on its own thread, so this returns as soon as that thread
                // starts.
                createHttpRequest(dir.getAbsolutePath() + "/" + fileName);

                return fileName;

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //存储在cache中
            try {
                File dir = new File(mContext.getCacheDir() + "/buginfor");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(dir + "/" + fileName);
                fos.write(sb.toString().getBytes());
                fos.close();

                createHttpRequest(dir.getAbsolutePath() + "/" + fileName);

                return fileName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Native 崩溃错误日志信息到文件中
     */
    private void submitException(Context context, String exception) {
        // Same layout as submitInformation, except that CrashReason is fixed and the ErrorLog body
        // is the text passed in.
        Map<String, String> info = getDeviceInfo(context);
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : info.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\r\n");
        }
        sb.append("CrashReason=Native Crash\r\n");
        sb.append("ErrorLog=" + exception + "\r\n");

        if (mContextVersion != null) {
        	sb.append("SDKVersion=" + mContextVersion + "\r\n");
        }

        String fileName = info.get("ApplicationName") + "_" + info.get("ApplicationPackageName") + "_" + info.get("ApplicationVersion")
                + "_" + mDeviceId + "_" + String.valueOf(System.currentTimeMillis()) + ".txt";

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File dir = new File(Environment.getExternalStorageDirectory() + "/taldatec/buginfor");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(dir + "/" + fileName);
                fos.write(sb.toString().getBytes());
                fos.close();

                // Only file errors are caught here. Other exceptions reach the caller, which in
                // onNativeCrashed discards them.
                createHttpRequest(dir.getAbsolutePath() + "/" + fileName);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            //存储在cache中
            try {
                // This branch uses the context argument rather than mContext.
                File dir = new File(context.getCacheDir() + "/buginfor");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(dir + "/" + fileName);
                fos.write(sb.toString().getBytes());
                fos.close();

                createHttpRequest(dir.getAbsolutePath() + "/" + fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the empty string when the lookup fails, and versionName itself can be null.
     */
    private String getVersion(Context context) {
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    public String getApplicationName(Context context) {
        String applicationName = null;
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            // The package manager is obtained through the application context.
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        if (packageManager != null) {
            applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        }
        return applicationName;
    }

    private void createHttpRequest(final String info) {

        // Each call replaces mUploadThread, so uncaughtException waits only for the latest upload.
        mUploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                //upload log file 
                uploadFile(new File(info));
            }
        });
        mUploadThread.start();

    }

    private void uploadFile(File file) {
        Log.d("CrashHandler", "开始上传文件：" + file.getName());
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("key", "file");
            // Sends the file under its own name with a single form field, key=file, to mSubmitUrl.
            // The status code is only logged.
            UpdateLog.Response response = UpdateLog.uploadFile(mSubmitUrl, params, file.getName(), file);
            Log.d("CrashHandler", "上传文件状态：" + response.statusCode);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CrashHandler", "开始上传文件出错：" + e.toString());
        }
        // The report file is deleted after the attempt, whether the upload succeeded or threw, so
        // a failed report is not retried.
        if (file != null) {
            file.delete();
        }
    }

    public static String getLogcat() {
        String log = "";
        Process logcatProc = null;
        try {
            // -d dumps the buffer and exits instead of streaming, -t 300 keeps the last 300 lines,
            // threadtime adds thread and time columns, and *:V includes every tag at every level.
            logcatProc = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "300", "-v", "threadtime", "*:V"});
            StringBuffer buffer = new StringBuffer();
            byte[] b = new byte[10240];
            InputStream is = logcatProc.getInputStream();
            int readlen;
            // Reads in 10240-byte chunks until read returns -1 at end of stream, decoding each
            // chunk with the default charset.
            while ((readlen = is.read(b)) > 0) {
                buffer.append(new String(b, 0, readlen));
            }
            log = buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 结束 logcat 进程并关闭它的流
            if (logcatProc != null) {
                logcatProc.destroy();
            }
        }
        // Returns the empty string if starting or reading the process fails.
        return log;
    }

    /**
     * Uses the context that init stored on the shared instance. FLAG_ACTIVITY_NEW_TASK is required
     * when starting an activity from a context that is not an activity. If starting fails, the
     * report is built here directly, and any error from that is dropped.
     */
    public static void onNativeCrashed() {
        Log.d("CrashHandler", "onNativeCrashed!");
        try {
            Intent i = new Intent();
            i.setClass(mInstance.mContext, CrashHandlerProxy.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mInstance.mContext.startActivity(i);
        } catch (Exception e) {
            try {
                mInstance.submitException(mInstance.mContext);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Implemented in the CrashHandler native library, and called only after that library has
     * loaded.
     */
    private native void jniInit();

    /**
     * Collects the last 300 logcat lines as the report body, then writes and uploads them with the
     * native-crash layout.
     */
    public void submitException(Context context) {
        Log.d("CrashHandler", "jni crash!");
        // native 崩溃后的新进程中没有调用 init
        readLogUrl(context);
        // getLogcat can return an empty string. The report is still written, with an empty
        // ErrorLog.
        String content = getLogcat();
        mInstance.submitException(context, content);
    }
}
