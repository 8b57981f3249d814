/*
 * Unity player activity that, when it is created, initializes the ISAF and ISFB wrappers with the
 * current Unity activity.
 */
package com.zallavio.sdk.unity_plugin_lite;

import android.os.Bundle;
import android.util.Log;

import com.zallavio.sdk.android_lite.ISAF;
import com.zallavio.sdk.android_lite.ISFB;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class IsgameOverrideActivity extends UnityPlayerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(IsgameOverrideActivity.class.getSimpleName(), "IsgameUnity onCreate called!");
        // These calls run after super.onCreate, so Unity's own activity setup has finished first.
        ISAF.getInstance(UnityPlayer.currentActivity).initialAF();
		ISFB.getInstance(UnityPlayer.currentActivity).initialFB();
	}	
}
