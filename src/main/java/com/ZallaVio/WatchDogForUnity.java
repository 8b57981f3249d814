/*
 * Freezes the app on purpose for testing. It reads a static Activity field of the Unity player
 * class by reflection, then posts a task that spins forever on that Activity's UI thread.
 * Reflection failures are logged at info level, and the method returns without blocking.
 */
package com.Zallavio;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Field;

public class WatchDogForUnity {
	public static final String UNITY_PLAYER_CLS_NAME  = "com.unity3d.player.UnityPlayer";
	public static final String CURRENT_ACTIVITY_FIELD_NAME = "currentActivity";
	
	public static final String LOG_TAG = WatchDogForUnity.class.getSimpleName();
	
	public static void testANR(){
		Field currentActivityFld = null;
		
		try {
			currentActivityFld = Class.forName(UNITY_PLAYER_CLS_NAME).getDeclaredField(CURRENT_ACTIVITY_FIELD_NAME);
			currentActivityFld.setAccessible(true);
			if( currentActivityFld.isAccessible() ){
				// The field is static, so get receives null as its instance argument.
				Activity currentActivity = (Activity)currentActivityFld.get(null); 
				// runOnUiThread runs the task at once when called from the UI thread, so calling
				// testANR there blocks the caller itself.
				currentActivity.runOnUiThread(new Runnable() {
		    	        @Override
			        public void run() {
			            Log.d(LOG_TAG, "testANR called!");

			            // block the UI thread forever to trigger an ANR
			            while(true){
			            }
		    	        }
		        });
			}else{
				Log.i(LOG_TAG, "testANR Failed~ Cannot access " + CURRENT_ACTIVITY_FIELD_NAME);
			}
			
		} catch (ClassNotFoundException e) {
			Log.i(LOG_TAG, "testANR Failed~ " + e.getMessage() );
		} catch (SecurityException e) {
			Log.i(LOG_TAG, "testANR Failed~ " + e.getMessage() );
		} catch (NoSuchFieldException e) {
			Log.i(LOG_TAG, "testANR Failed~ " + e.getMessage() );
		} catch (IllegalArgumentException e) {
			Log.i(LOG_TAG, "testANR Failed~ " + e.getMessage() );
		} catch (IllegalAccessException e) {
			Log.i(LOG_TAG, "testANR Failed~ " + e.getMessage() );
		} 
		
	}
}
