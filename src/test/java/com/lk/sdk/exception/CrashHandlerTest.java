/*
 * Checks that CrashHandler sends crash reports to StandInServer, removes them from disk and still
 * passes each crash on. report searches the server's uploads for a given CrashReason. reportFiles
 * counts what is left in the two buginfor directories, so a test can require both an upload and
 * zero local files. The handler captured when each test instance is built is put back after every
 * test by restoreDefaultHandler. The native case runs NativeCrashChild in a second JVM and sends
 * it SIGABRT from outside.
 */
package com.lk.sdk.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lk.sdk.HostTestBase;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

/** Crash reports, with the native library loaded in the test JVM. */
public class CrashHandlerTest extends HostTestBase {

	/**
	 * Read when the test instance is constructed, before any test calls init, so it holds the
	 * default handler that was in place beforehand.
	 */
	private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreDefaultHandler() {
		Thread.setDefaultUncaughtExceptionHandler(before);
	}

	/**
	 * Returns the first upload whose content contains "CrashReason=" followed by the reason, or
	 * null when none does.
	 */
	private String report(String reason) {
		for (String content : StandInServer.uploads.values()) {
			if (content.contains("CrashReason=" + reason)) {
				return content;
			}
		}
		return null;
	}

	private int reportFiles() {
		int count = 0;
		// Both report locations are counted. dir.list() returns null for a directory that does not
		// exist, and that counts as zero.
		for (File dir : new File[] {new File(Environment.getExternalStorageDirectory(), "taldatec/buginfor"),
				new File(activity.getCacheDir(), "buginfor")}) {
			String[] names = dir.list();
			count += names == null ? 0 : names.length;
		}
		return count;
	}

	@Test
	public void javaCrashIsReportedUploadedAndPassedOn() throws Exception {
		final List<Throwable> passedOn = new ArrayList<Throwable>();
		final List<String> uploadedBefore = new ArrayList<String>();
		// the system's handler ends the process: the report must be on the server by then
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			passedOn.add(e);
			// Records the server's state at the moment the chained handler runs, so the assertion
			// below proves the upload happened before the crash was passed on.
			uploadedBefore.add(report("crash-22"));
		});
		CrashHandler.getInstance().init(activity, "100001");
		RuntimeException crash = new IllegalStateException("crash-22");
		Thread thread = new Thread(() -> {
			throw crash;
		});
		thread.start();
		thread.join();
		assertEquals(1, passedOn.size());
		assertSame(crash, passedOn.get(0));
		assertNotNull(uploadedBefore.get(0));
		// Once the crash has been passed on, the report must also stay on the server and no report
		// file may remain in either directory.
		idleUntil(() -> report("crash-22") != null && reportFiles() == 0);
		String report = report("crash-22");
		assertTrue(report, report.contains("PhoneModel=") && report.contains("PhoneUnique=")
				&& report.contains("SDKVersion=100001")
				&& report.contains("at " + CrashHandlerTest.class.getName()));
	}

	@Test
	public void loadsWithoutItsNativeLibrary() throws Exception {
		CrashHandler.getInstance();
		// a second class loader can't have the library that this one holds: loadLibrary fails as
		// it does on a device without a library for its ABI
		List<URL> path = new ArrayList<URL>();
		// Turns each class path entry into a URL so the second loader sees the same classes as
		// this one.
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			path.add(new File(entry).toURI().toURL());
		}
		// A null parent stops delegation to the application loader, so CrashHandler is defined
		// again and its static initialisation runs a second time.
		ClassLoader other = new URLClassLoader(path.toArray(new URL[0]), null);
		Class<?> handler = Class.forName(CrashHandler.class.getName(), true, other);
		assertNotNull(handler.getMethod("getInstance").invoke(null));
	}

	@Test
	public void proxyInNewProcessSubmitsNativeReportAndFinishes() throws Exception {
		// a new process after the native crash: a CrashHandler whose init did not run
		Constructor<CrashHandler> constructor = CrashHandler.class.getDeclaredConstructor();
		// A fresh instance built through the private constructor is put into mInstance. The
		// initialised one is kept and restored in finally, so later tests still see it.
		constructor.setAccessible(true);
		Field instance = CrashHandler.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		Object initialised = instance.get(null);
		instance.set(null, constructor.newInstance());
		try {
			// With init never called, creating CrashHandlerProxy must still leave it finishing and
			// produce a "Native Crash" upload with no local files left.
			assertTrue(Robolectric.setupActivity(CrashHandlerProxy.class).isFinishing());
			idleUntil(() -> report("Native Crash") != null && reportFiles() == 0);
		} finally {
			instance.set(null, initialised);
		}
	}

	@Test
	public void sigabrtCallsOnNativeCrashed() throws Exception {
		List<String> cmd = new ArrayList<String>();
		// The child runs on the same java binary. It gets the robolectric.* properties and
		// java.library.path so it finds the same setup and the native library, and the class path
		// goes through the CLASSPATH environment variable.
		cmd.add(System.getProperty("java.home") + "/bin/java");
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith("robolectric.") || key.equals("java.library.path")) {
				cmd.add("-D" + key + "=" + System.getProperty(key));
			}
		}
		cmd.add(NativeCrashChild.class.getName());
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		pb.environment().put("CLASSPATH", System.getProperty("java.class.path"));
		final Process child = pb.start();
		// a hung child is killed, so the test fails instead of hanging
		new java.util.Timer(true).schedule(new java.util.TimerTask() {
			public void run() {
				child.destroyForcibly();
			}
		}, 120000);
		java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(child.getInputStream(), "UTF-8"));
		StringBuilder out = new StringBuilder();
		// Reads the child's merged output until it exits. The READY line ends with the child's
		// pid, which NativeCrashChild takes from the canonical name of /proc/self.
		for (String line; (line = in.readLine()) != null;) {
			out.append(line).append('\n');
			if (line.startsWith(NativeCrashChild.READY)) {
				// sent from outside while the child waits, as a crash signal would come
				new ProcessBuilder("kill", "-ABRT", line.substring(NativeCrashChild.READY.length())).start().waitFor();
			}
		}
		assertTrue(child.waitFor(120, TimeUnit.SECONDS));
		String output = out.toString();
		assertTrue(output, output.contains("D/CrashHandler: onNativeCrashed!"));
		// A process ended by SIGABRT, which is signal 6, has exit value 128 + 6 = 134. Since
		// NativeCrashChild's own exits are 0 or 1, this shows the child died from the signal after
		// logging onNativeCrashed.
		assertEquals(output, 128 + 6, child.exitValue());
	}
}
