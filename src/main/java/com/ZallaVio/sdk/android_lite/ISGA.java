/*
 * Wraps Google Analytics trackers behind a single shared instance. Trackers are created per
 * tracking code and cached in a static map, and one code can be marked as the default. Each send
 * method builds a hit and picks the tracker for the given code, or the default one. It then stamps
 * the user id through setUserId, applies an optional session timeout and sends the hit. initialGA
 * should run before any send that passes no code, because it sets the default code and creates its
 * tracker; it also sends an install event once per stored preference and a launch event once per
 * process.
 */
package com.zallavio.sdk.android_lite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class ISGA {

    private static final String TAG = ISGA.class.getSimpleName();
    private static ISGA instance = null;
    /**
     * Assigned only in the constructor and used as the context for GoogleAnalytics, the
     * preferences and the game uid lookup.
     */
    private static Activity curActivity = null;
    private static String defaultTrackingCode = null;
    /**
     * Keyed by tracking code; entries are only ever added, never removed or replaced.
     */
    private static Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();
    /**
     * Static, so it stays true until the process ends and the launch event is sent once per
     * process.
     */
    private static boolean launch = false;

    private ISGA(Activity parentActivity) {
        curActivity = parentActivity;
    }

    /**
     * True for any non-null object except the empty string, for example "" gives false while " "
     * and 0L give true.
     */
    private boolean checkValue(Object value) {
        if ((value != null) && !((value instanceof String) && value.equals("")))
            return true;
        else
            return false;
    }

    /**
     * Singleton pattern to get instance
     */
    public static ISGA getInstance(Activity parentActivity) {
        // Later calls return the first instance and ignore their argument, so curActivity stays
        // the first Activity passed in.
        if (instance == null) {
            instance = new ISGA(parentActivity);
        }
        return instance;
    }

    /**
     * getTrackerOrDefault
     *
     * @param trackingCode
     * @return Tracker
     */
    private Tracker getTrackerOrDefault(String trackingCode) {
        Tracker tracker;
        // A null or empty code falls back to the default, but a non-empty code that was never
        // added gives null from the map rather than the default.
        if (checkValue(trackingCode)) {
            tracker = getTracker(trackingCode);
        } else {
            tracker = getDefaultTracker();
        }

        return tracker;
    }

    /**
     * addTrackingCode(String)
     *
     * @param trackingCode
     */
    public void addTrackingCode(String trackingCode) {
        // Create a tracker and add into trackers
        if (mTrackers.get(trackingCode) == null) {
            // Trackers come from the application-level GoogleAnalytics instance, and an existing
            // entry is kept, so adding the same code twice does nothing.
            Tracker tracker = GoogleAnalytics.getInstance(curActivity.getApplication()).newTracker(trackingCode);
            mTrackers.put(trackingCode, tracker);
        }
    }

    /**
     * Get Default tracker
     *
     * @return Tracker
     */
    public Tracker getDefaultTracker() {
        // Until setDefaultTrackingCode or initialGA runs, defaultTrackingCode is null and this is
        // a plain map lookup for the null key.
        return getTracker(defaultTrackingCode);
    }

    /**
     * Get tracker
     *
     * @return Tracker
     */
    public Tracker getTracker(String trackingCode) {
        return mTrackers.get(trackingCode);
    }

    /**
     * Set up running in Google Analytics
     *
     * @return void
     */
    public void initialGA(String GaTrackID) {
        // Must come first: the two events below pass a null code and are routed to the default
        // tracker created here.
        setDefaultTrackingCode(GaTrackID);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(curActivity);
        // The flag lives in the default shared preferences, so the install event repeats only if
        // app data is cleared; commit writes synchronously before continuing.
        if (!prefs.getBoolean("ISGame_Installed", false)) {
            sendTrackEvent("app", // category
                    "install",   // action
                    null,
                    null,
                    false,
                    false,
                    null,
                    null);

            Log.d(TAG, "First install");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("ISGame_Installed", true);
            editor.commit();
        }
        // Calling initialGA again in the same process sends no second launch event.
        if (!launch) {
            sendTrackEvent("app",    // category
                    "launch",    // action
                    null,
                    null,
                    false,
                    false,
                    null,
                    null);

            launch = true;
        }
    }

    /**
     * Exception Tracking
     *
     * @return void
     */
    public void sendException(boolean isFatal,
                              String description,
                              boolean isNewSession,
                              Long sessionTime,
                              String trackingCode) {

        HitBuilders.ExceptionBuilder builder = new HitBuilders.ExceptionBuilder().setFatal(isFatal)
                .setDescription(description);

        if (isNewSession)
            builder.setNewSession();

        // When no tracker is found, setUserId only logs and returns null, and the check below
        // drops the hit without sending.
        Tracker tracker = setUserId(getTrackerOrDefault(trackingCode));
        if (checkValue(tracker)) {

            // The timeout is set on the shared tracker, so it also applies to later hits sent
            // through that tracker.
            if (checkValue(sessionTime))
                tracker.setSessionTimeout(sessionTime);

            tracker.send(builder.build());
        }
    }

    /**
     * Set timing Tracking
     *
     * @return void
     */
    public void sendTimeEvent(String category,
                              String variable,
                              Long value,
                              String label,
                              boolean nonInteraction,
                              boolean isNewSession,
                              Long sessionTime,
                              String ConfigKey) {

        // A value of 0L passes because only null is rejected for non-string values.
        if (!checkValue(category)
                || !checkValue(variable)
                || !checkValue(value)) {
            Log.w(TAG, "缺少category, variable, value必要參數");
            return;
        }

        HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder();

        builder.setCategory(category)
                .setVariable(variable)
                .setValue(value)
                .setNonInteraction(nonInteraction);
        if (checkValue(label))
            builder.setLabel(label);

        if (isNewSession)
            builder.setNewSession();

        Tracker tracker = setUserId(getTrackerOrDefault(ConfigKey));
        if (checkValue(tracker)) {

            if (checkValue(sessionTime))
                tracker.setSessionTimeout(sessionTime);

            tracker.send(builder.build());
        }
    }

    /**
     * Set Tracking
     *
     * @return void
     */
    public void sendTrackEvent(String category,
                               String action,
                               String label,
                               Long value,
                               boolean nonInteraction,
                               boolean isNewSession,
                               Long sessionTime,
                               String ConfigKey) {

        if (!checkValue(category)
                || !checkValue(action)) {
            Log.w(TAG, "缺少category或action必要參數");
            return;
        }

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category)
                .setAction(action)
                .setNonInteraction(nonInteraction);

        if (checkValue(label))
            builder.setLabel(label);

        if (checkValue(value))
            builder.setValue(value);

        if (isNewSession)
            builder.setNewSession();

        // ConfigKey is used as the tracking code when choosing the tracker.
        Tracker tracker = setUserId(getTrackerOrDefault(ConfigKey));
        if (checkValue(tracker)) {

            if (checkValue(sessionTime))
                tracker.setSessionTimeout(sessionTime);

            tracker.send(builder.build());
        }
    }

    /**
     * Set Screen Tracking
     *
     * @return void
     */
    public void sendTrackScreen(String screenName,
                                boolean isNewSession,
                                Long sessionTime,
                                String ConfigKey) {

        if (!checkValue(screenName)) {
            Log.w(TAG, "缺少screenName必要參數");
            return;
        }

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        if (isNewSession)
            builder.setNewSession();

        Tracker tracker = setUserId(getTrackerOrDefault(ConfigKey));
        if (checkValue(tracker)) {

            if (checkValue(sessionTime))
                tracker.setSessionTimeout(sessionTime);

            // The screen name is stored on the tracker and stays attached to later hits, and auto
            // activity tracking is enabled again on every screen send.
            tracker.setScreenName(screenName);
            tracker.enableAutoActivityTracking(true);
            tracker.send(builder.build());
        }
    }

    /**
     * Set Default Tracking ID
     *
     * @return void
     */
    public void setDefaultTrackingCode(String code) {
        // Setting the default also creates its tracker, so getDefaultTracker returns non-null
        // afterwards.
        defaultTrackingCode = code;
        addTrackingCode(code);
    }

    /**
     * Set User ID
     *
     * @return Tracker
     */
    public Tracker setUserId(Tracker tracker) {
        // Set the UID when the tracker has none yet or it differs from the game UID
        if (!checkValue(tracker)) {
            Log.w(TAG, "請先初始化");

        } else if (!checkValue(tracker.get("&uid")) && checkValue(ISUtility.getIntance(curActivity).getGameUid())
                || checkValue(tracker.get("&uid")) && checkValue(ISUtility.getIntance(curActivity).getGameUid())
                && !tracker.get("&uid").equals(ISUtility.getIntance(curActivity).getGameUid())) {

            // An empty or null game uid never clears or overwrites a uid already on the tracker;
            // for tracker uid "a" and game uid "b", the uid becomes "b".
            Log.d(TAG, "Set uid : " + ISUtility.getIntance(curActivity).getGameUid());
            tracker.set("&uid", ISUtility.getIntance(curActivity).getGameUid());
        }
        return tracker;
    }

}
