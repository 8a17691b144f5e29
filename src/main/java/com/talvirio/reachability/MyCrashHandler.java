/*
 * Installs itself as the process-wide default uncaught-exception handler. Each crash's localized
 * message goes to Unity through Reachability, and the crash is then passed to the handler that
 * init displaced.
 */
package com.talvirio.reachability;

import android.annotation.SuppressLint;

@SuppressLint( { "NewApi", "SimpleDateFormat" })
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	private static MyCrashHandler crashHandler;
	private Throwable ThrEx;
	private Thread.UncaughtExceptionHandler previousHandler;
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// Unity is told first, then the handler this one replaced does the platform's usual
		// crash handling.
		ThrEx=throwable;
		Reachability.OnCatchException(ThrEx.getLocalizedMessage());
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, throwable);
		}
	}

	public void init() {
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	private MyCrashHandler() {

	}

	// Each call makes a new handler. Calling init on it chains it in front of the current default,
	// so repeated calls stack handlers.
	public static MyCrashHandler instance() {
		crashHandler = new MyCrashHandler();
		return crashHandler;
	}
}
