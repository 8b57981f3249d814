/*
 * Stand-in for a Google Analytics tracker: with no analytics service to send to, send writes one
 * log line (tag "GoogleAnalytics") holding the tracking id, the tracker's fields and the hit's.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final Map<String, String> mFields = new TreeMap<String, String>();

    Tracker(String trackingId) {
        mFields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        mFields.put(key, value);
    }

    public String get(String key) {
        return mFields.get(key);
    }

    public void setSessionTimeout(long sessionTimeout) {
        set("sessionTimeout", String.valueOf(sessionTimeout));
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /**
     * Only stores the flag; the real tracker also tracks activities.
     */
    public void enableAutoActivityTracking(boolean enabled) {
        set("autoActivityTracking", String.valueOf(enabled));
    }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", "tid=" + mFields.get("&tid") + " fields=" + mFields + " hit=" + new TreeMap<String, String>(hit));
    }
}
