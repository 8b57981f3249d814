package com.ZallaVio.AndroidPlugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class CommonMethod {
	
	/**
	 * Cookie removal is posted to the UI thread of the current Unity activity, so this returns
	 * before cookies are actually cleared.
	 */
	public static void clearCookie(){
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// CookieSyncManager must exist before CookieManager is used on older Android
				// versions; creating it here covers that.
				CookieSyncManager.createInstance(activity);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
			}
		});
	}
	
	/**
	 * Returns an ISO 639 alpha-2 or alpha-3 language code for this locale.
	 * @return A lowercase, two-letter or three-letter string representing the ISO language code for the <b>default</b> locale.
	 */
	public static String getDeviceLanguage(){
		return Locale.getDefault().getLanguage();
	}
	
	public static String getPackageName(){
	    Activity activity = UnityPlayer.currentActivity;
	    return activity.getPackageName();
	}

	/**
	 * Returns -1 when the package info cannot be read; any exception is swallowed.
	 */
	public static int getVersionCode() {
        String packageName = getPackageName();
        int versionCode = -1;
        try { versionCode = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {}
        return versionCode;
	}
	
	/**
	 * Returns "undefined" when the package info cannot be read, printing the exception.
	 */
	public static String getVersionName() {
        String packageName = getPackageName();
        String versionName = "undefined";
        try { versionName = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
			System.out.println(e);
        }
        return versionName;
	}
	
	/**
	 * Open Google market
	 * @param ProductPath Product's package id
	 */
	
	public static void openMarket(String ProductPath) {
		// Tries the Play Store app first; if no activity handles the market scheme, falls back to
		// the web store page. The fallback itself can still throw.
		try {
			UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ProductPath)));
		} catch (ActivityNotFoundException anfe) {
			UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+ProductPath)));
		}
	}
	/**
	 * Open url in the browser, prefixing http:// when it has no http or https scheme
	 * @param path url path
	 */
	public static void openURL(String path) {
		if(false == URLUtil.isHttpUrl(path) && false == URLUtil.isHttpsUrl(path)) {
			path = "http://" + path;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
		UnityPlayer.currentActivity.startActivity(intent);
	}
	
}
