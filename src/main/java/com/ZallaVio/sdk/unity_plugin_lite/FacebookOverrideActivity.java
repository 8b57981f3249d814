/*
 * Unity player activity whose onCreate finishes the normal Unity startup and logs the call, then
 * runs ISFB initialization against UnityPlayer.currentActivity.
 */
package com.zallavio.sdk.unity_plugin_lite;

import android.os.Bundle;
import android.util.Log;

import com.zallavio.sdk.android_lite.ISFB;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class FacebookOverrideActivity extends UnityPlayerActivity{
	protected void onCreate(Bundle bundle){
	    super.onCreate(bundle);
		Log.d(FacebookOverrideActivity.class.getSimpleName(), "FacebookUnity onCreate called!");
		
		ISFB.getInstance(UnityPlayer.currentActivity).initialFB();
	}
}
