/*
 * Registers the device with GCM and caches the registration id in private preferences, tagged with
 * the app versionCode. Register checks availability and a non-empty sender id. It reuses the
 * cached id unless the app version changed or a new registration is forced. Otherwise
 * registerInBackground calls gcm.register on an AsyncTask and stores the id. Its onPostExecute
 * then posts the id and the phone number through HttpReqTask. returnRegistrationResult hands back
 * the current id unless both callback names are empty.
 */
package com.zallavio.sdk.android_lite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class ISGCMRegistration {
    /**
     * These names are only checked for emptiness here, and Register aborts only when both are
     * empty.
     */
    public String sUnityCallBackObjectName = "xxx";
    public String sFnOnFinishRegName = "yyy";

    /**
     * Shared between Register, the background task and returnRegistrationResult, and written from
     * the worker thread by doInBackground.
     */
    private String m_sRegID = "";
    private static final String PROPERTY_REG_ID = "IS_Registration_ID";
    private static final String PROPERTY_APP_VERSION = "IS_AppVersion";
    private GoogleCloudMessaging gcm = null;

    private static final String TAG = ISGCMRegistration.class.getSimpleName();
    private Activity context;

    /**
     * False when GoogleCloudMessaging.getInstance throws, in which case Register returns without
     * doing anything.
     */
    private boolean bSystemAvailable = false;


    public ISGCMRegistration(Activity curActivity) {
        context = curActivity;
        try {
            gcm = GoogleCloudMessaging.getInstance(context);
            bSystemAvailable = true;
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            bSystemAvailable = false;
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK and
     * log the result.
     */
    private boolean checkPlayServices() {

        try {

            // Checks against ISUtility.curActivity rather than the context field; only SUCCESS
            // gives true, and recoverable and unsupported results are only logged.
            int result =
                    GooglePlayServicesUtil.isGooglePlayServicesAvailable(
                            ISUtility.curActivity);
            Log.d(TAG, "Result: " + result);
            if (result != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
                    Log.d(TAG, "isUserRecoverableError");
                } else {
                    Log.d(TAG, "This Device is not supported with Google Play Services.");
                }

                return false;
            }
            return true;

        } catch (Exception e) {
            Log.d(TAG, e.toString());
            Log.d(TAG, "Test1");
            for (StackTraceElement obj : e.getStackTrace()) {
                Log.d(TAG, obj.toString());
                Log.d(TAG, "Test2");
            }

            return false;
        }


    }

    /**
     * Gets the current app version
     *
     * @param context Context
     * @return AppVersion Code
     */
    private int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            // Any lookup failure is rethrown as a RuntimeException, which doInBackground and
            // storeRegistrationId do not handle separately.
            return packageInfo.versionCode;
        } catch (Exception e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Return a SharedPreference that has the registration ID
     *
     * @param context
     * @return SharedPreferences
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // A preferences file named after this class, separate from the default preferences that
        // ISGA uses.
        return context.getSharedPreferences(ISGCMRegistration.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Use Google Play Service to make a registration request in the background instead
     * of UI Thread
     *
     * @param sSenderID The unique Sender ID of the registration
     */
    private void registerInBackground(final String sSenderID) {
        Log.d(TAG, "Start Registration in Background");

        if (gcm != null) {

            try {

                new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        Log.d(TAG, " run start!");
                        try {
                            // register is a blocking network call, which is why it runs in
                            // doInBackground.
                            m_sRegID = gcm.register(sSenderID);
                            Log.d(TAG, " Registration is finished: " + m_sRegID);

                            if (!Constants.UnityLock) {
                                ISUtility.isfbShareCallback.callbackUnity("SDK  OK: Registration is finished: " + m_sRegID);
                            }
                            // Store it to avoid registering again
                            storeRegistrationId(context);

                            //return the registration result
                            returnRegistrationResult();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.d(TAG, "Exception");
                            // After cancel, AsyncTask calls onCancelled instead of onPostExecute,
                            // so a failed registration sends no HTTP report.
                            cancel(true);
                        }
                        return sSenderID;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // Stays empty when reading the number throws SecurityException, so the
                        // post still goes out without it.
                        String phone_number = "";
                        try{
                            phone_number = ((TelephonyManager) ISUtility.curActivity.
                                    getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
                        }catch (SecurityException e){
                            Log.d(TAG, e.toString());
                        }

                        // Runs on the UI thread after a successful registration and reports the
                        // new m_sRegID to the push registration endpoint.
                        HttpReqTask oHttpRequest = new HttpReqTask(ISUtility.curActivity)
                                .setUrl("https://oauth.push-service.example/deviceinfo_PushRegister.html")
                                .addPostData("platform", "Android")
                                .addPostData("push_id", m_sRegID)
                                .addPostData("phone_number", phone_number);
                        oHttpRequest.execute(new String[0]);
                    }

                }.execute(null, null, null);
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        } else {
            Log.d(TAG, "registerInBackground(): gcm is null");
        }


    }

    /**
     * Store the registration ID and app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     */
    private void storeRegistrationId(Context context) {

        final SharedPreferences prefs = getGCMPreferences(context);

        int appVersion = getAppVersion(context);

        Log.d(TAG, "Saving regId on app version " + appVersion);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, m_sRegID);
        // The versionCode is saved so getRegistrationId can discard the id after an app update.
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // apply writes asynchronously, unlike the commit used in ISGA.
        editor.apply();
    }

    /**
     * Register device to Google Cloud Messaging Server
     * unityMethod
     *
     * @return void
     */
    public void Register(String sSenderID, boolean isOpenForceRegistration) {

        if (!bSystemAvailable)
            return;

        if ((sUnityCallBackObjectName.length() <= 0) && (sFnOnFinishRegName.length() <= 0)) {
            Log.d(TAG, "Unity Object or CallBack Funtion does not assigned.");
            return;
        }

        Log.d(TAG, "Sender Id: " + sSenderID);

        if (sSenderID.length() > 0) {
            Log.d(TAG, "sSenderID.length() > 0");
        } else {
            Log.d(TAG, "Sender ID is Empty");
            return;
        }

        Log.d(TAG, "checkPlayServices() True");

        // With no cached id, or when forced, a new registration starts; otherwise the cached id is
        // kept, with no network call and no HTTP report.
        m_sRegID = getRegistrationId(context);
        if (m_sRegID.length() == 0) {
            Log.d(TAG, "save reg id is empty.");
            registerInBackground(sSenderID);
        } else if (isOpenForceRegistration) {
            Log.d(TAG, "open new register.");
            //force to rebuild registration id.
            registerInBackground(sSenderID);
        } else {
            Log.d(TAG, "No open new register.");
            //return save reg id
            returnRegistrationResult();
        }
    }

    /**
     * Get Registered ID
     *
     * @param context Context
     */
    public String getRegistrationId(Context context) {

        final SharedPreferences prefs = getGCMPreferences(context);

        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        if (registrationId.length() == 0) {
            Log.d(TAG, "Registration is not found");
            return "";
        }

        // Can be changed in every app update
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);

        int currentVersion = getAppVersion(context);

        if (registeredVersion != currentVersion) {
            Log.d(TAG, "App version is changed.");
            return "";
        }

        return registrationId;
    }

    /**
     * return the registration result
     * unityMethod
     *
     * @return the registration ID, or an empty string if no callback is assigned
     */
    public String returnRegistrationResult() {
        // Otherwise returns m_sRegID as it is, which is still "" if called before a registration
        // has finished.
        if ((sUnityCallBackObjectName.length() <= 0) && (sFnOnFinishRegName.length() <= 0)) {
            return "";
        }

        return m_sRegID;
    }
}
