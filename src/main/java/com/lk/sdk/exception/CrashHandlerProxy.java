/*
 * Activity whose creation only submits the crash report through the CrashHandler singleton and
 * then finishes straight away.
 */
package com.lk.sdk.exception;

import android.app.Activity;
import android.os.Bundle;

/**
 * native 崩溃后由 CrashHandler.onNativeCrashed 启动：提交 native 崩溃报告（logcat）后关闭
 */
public class CrashHandlerProxy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashHandler.getInstance().submitException(this);
        finish();
    }
}
