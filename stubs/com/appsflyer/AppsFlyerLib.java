/*
 * Stand-in for AppsFlyer's SDK: with no attribution server, starting tracking reports the install
 * to the conversion listener as organic, and each tracked event is only logged (tag "AppsFlyer").
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private AppsFlyerConversionListener mConversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        mConversionListener = listener;
    }

    public void startTracking(Application application, String devKey) {
        Log.i(TAG, "startTracking devKey=" + devKey);
        if (mConversionListener == null)
            return;
        try {
            long installTime = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), 0).firstInstallTime;
            Map<String, String> data = new HashMap<String, String>();
            data.put("af_status", "Organic");
            data.put("install_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(installTime)));
            // The result is sent at once, on the calling thread, and is always organic, whereas
            // AppsFlyer's SDK gets conversion data from its servers and delivers it later.
            mConversionListener.onInstallConversionDataLoaded(data);
        } catch (PackageManager.NameNotFoundException e) {
            mConversionListener.onInstallConversionFailure(e.toString());
        }
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Nothing leaves the device here, unlike AppsFlyer's SDK, which sends the event to its
        // servers.
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
    }
}
