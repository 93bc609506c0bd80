package com.lk.sdk.exception;

import com.lk.sdk.HostTestBase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.robolectric.shadows.ShadowLog;

/**
 * Run alone in a new JVM by CrashHandlerTest (not by surefire): inits CrashHandler with the native
 * library loaded, says it is ready and waits for the SIGABRT that CrashHandlerTest sends.
 */
public class NativeCrashChild extends HostTestBase {

	static final String READY = "NativeCrashChild ready, pid ";

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(NativeCrashChild.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void crash() throws Exception {
		ShadowLog.stream = System.out;
		CrashHandler.getInstance().init(activity);
		System.out.println(READY + new File("/proc/self").getCanonicalFile().getName());
		Thread.sleep(60000);
	}
}
