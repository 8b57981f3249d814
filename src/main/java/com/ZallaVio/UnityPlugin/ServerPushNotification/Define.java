/*
 * Static helpers that reach the current Unity activity and derive app-level strings from it; every
 * method except UnityPlayerActivity dereferences that activity, so they need it to be set when
 * called.
 */
package com.ZallaVio.UnityPlugin.ServerPushNotification;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.unity3d.player.UnityPlayer;

public class Define {

	public static Activity UnityPlayerActivity(){

		return UnityPlayer.currentActivity;

	}


	public static Context UnityActivityContext(){

		return UnityPlayerActivity().getApplicationContext();

	}

	public static String AppName(){

		Resources resStr = UnityPlayerActivity().getResources();
		int nIDApp = resStr.getIdentifier("app_name", "string", AppPackageName());

		return resStr.getText(nIDApp).toString();

	}

	private static String AppPackageName(){

		return UnityPlayerActivity().getPackageName();

	}

	public static String PushAction(){

		// Joins this class's package name and the app package with no separator, e.g. "a.b" and
		// "c.d" give "a.bc.d".
		String sActionAdd = String.format("%s%s", Define.class.getPackage().getName(), AppPackageName());

		return sActionAdd;

	}
	
}
