package com.zallavio.sdk.android_lite;

import android.app.Activity;
import android.util.Log;

import com.Zallavio.Utils;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppsFlyer attribution: keeps the conversion data it receives as JSON text and tracks events.
 */
public class ISAF {

    private static final String TAG = ISAF.class.getSimpleName();
    /**
     * Manifest meta-data that holds the AppsFlyer dev key.
     */
    public static final String DEV_KEY = "appsflyer.DevKey";
    private static ISAF instance = null;
    private static Activity curActivity = null;
    /**
     * Starts empty, so getConversionData never returns null.
     */
    private static String conversionData = "";

    /**
     * Sets the static activity that every later call uses.
     */
    private ISAF(Activity parentActivity) {
        curActivity = parentActivity;
    }

    /**
     * Singleton pattern to get instance
     */
    public static ISAF getInstance(Activity parentActivity) {
        // Only the first call's activity is kept; later calls get the same instance and ignore
        // their argument.
        if (instance == null) {
            instance = new ISAF(parentActivity);
        }
        return instance;
    }

    /**
     * Registers the conversion listener, then starts tracking with the manifest's dev key.
     */
    public void initialAF() {
        AppsFlyerLib.getInstance().registerConversionListener(curActivity, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> data) {
                // Each arrival replaces the previous data; a map {a=1} is kept as {"a":"1"}.
                conversionData = new JSONObject(data).toString();
                Log.d(TAG, "Conversion data: " + conversionData);
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                // The earlier data, or "", stays in place.
                Log.w(TAG, "Conversion failure: " + errorMessage);
            }
        });
        AppsFlyerLib.getInstance().startTracking(curActivity.getApplication(), Utils.getMetaString(curActivity, DEV_KEY));
    }

    /**
     * Tracks the event with the values of parameter, a JSON object text; empty or not JSON gives no
     * values.
     */
    public void trackEvent(String event, String parameter) {
        Map<String, Object> values = new HashMap<String, Object>();
        // Null or "" skips parsing, so the event is tracked with no values.
        if (parameter != null && !parameter.isEmpty()) {
            try {
                JSONObject json = new JSONObject(parameter);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // get keeps the parsed type: {"n":3} puts an Integer 3, and a nested object
                    // stays a JSONObject.
                    values.put(key, json.get(key));
                }
            } catch (JSONException e) {
                // The event is still tracked below, with no values.
                Log.w(TAG, "trackEvent parameter is not JSON: " + parameter);
            }
        }
        AppsFlyerLib.getInstance().trackEvent(curActivity, event, values);
    }

    /**
     * The kept conversion data, "" before any arrived.
     */
    public String getConversionData() {
        return conversionData;
    }
}
