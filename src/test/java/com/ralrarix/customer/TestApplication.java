package com.ralrarix.customer;

import com.facebook.soloader.SoLoader;

/**
 * The application under Robolectric: there is no native library folder, so SoLoader (Fresco) runs
 * in test mode.
 */
public class TestApplication extends BaseApplication {

	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		// each test's app starts like a new process: no uncaught-exception handler left by the last
		// one (CrashHandler and the map SDK's handler would chain to each other without end)
		Thread.setDefaultUncaughtExceptionHandler(null);
		super.onCreate();
	}
}
