package com.talvirio.reachability;

import android.annotation.SuppressLint;

@SuppressLint( { "NewApi", "SimpleDateFormat" })
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	private static MyCrashHandler crashHandler;
	private Throwable ThrEx;
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// The handler replaces the default, so the platform's usual crash handling never runs for
		// these exceptions.
		ThrEx=throwable;
		// getLocalizedMessage may be null, and that null is passed straight to Unity.
		Reachability.OnCatchException(ThrEx.getLocalizedMessage());
	}

	public void init() {
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	private MyCrashHandler() {

	}

	// Every call builds a new handler, and the static field only keeps the latest one.
	public static MyCrashHandler instance() {
		crashHandler = new MyCrashHandler();
		return crashHandler;
	}
}
