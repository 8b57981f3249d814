/*
 * Static helpers that deliberately crash on the calling thread or on a new thread, report whether
 * ACRA is initialised, and attach key-value pairs to ACRA reports.
 */
package com.Zallavio;

import android.util.Log;

import org.acra.ACRA;

public class ACRAForUnity{
	public static final String LOG_TAG = UnityGameApplication.class.getSimpleName();

	public static void crashTest(){
		Log.d(LOG_TAG, "=================CrashTest=================");
		throw new NullPointerException();
	}

	public static void crashTestOnThread(){
		new Thread(new Runnable()
		{
			@Override
			public void run() {
				Log.d(LOG_TAG, "=================CrashTestOnThread=================");
				crashTest();
			}
		}).start();
	} 
	
	
	public static boolean isInitialised(){
		return ACRA.isInitialised();
	}

	/**
	 * The pair is dropped without notice when ACRA is not initialised or either string is null or
	 * empty.
	 */
	public static void putCustomData(String key, String value) {
		if( 
				ACRA.isInitialised() && 
				key != null && 
				!key.isEmpty() && 
				value != null && 
				!value.isEmpty() ){
			ACRA.getErrorReporter().putCustomData(key, value);
		}
	}

}
