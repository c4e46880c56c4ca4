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
		super.onCreate();
	}
}
