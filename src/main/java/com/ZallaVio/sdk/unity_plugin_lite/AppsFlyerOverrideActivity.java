/*
 * Unity player activity whose onCreate finishes the normal Unity startup and logs the call, then
 * runs ISAF initialization against UnityPlayer.currentActivity.
 */
package com.zallavio.sdk.unity_plugin_lite;

import android.os.Bundle;
import android.util.Log;

import com.zallavio.sdk.android_lite.ISAF;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class AppsFlyerOverrideActivity extends UnityPlayerActivity{
	protected void onCreate(Bundle bundle){
	    super.onCreate(bundle);
		Log.d(AppsFlyerOverrideActivity.class.getSimpleName(), "AppsFlyerUnity onCreate called!");
		
		ISAF.getInstance(UnityPlayer.currentActivity).initialAF();
	}
}
