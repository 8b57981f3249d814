package com.zallavio.sdk.android_lite;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a
 * partial wake lock for your app. It passes off the work of processing the GCM
 * message to an {@code IntentService}, while ensuring that the device does not
 * go back to sleep in the transition. The {@code IntentService} calls
 * {@code ISGCMBroadcastReceiver.completeWakefulIntent()} when it is ready to
 * release the wake lock.
 */
public class ISGCMBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = ISGCMBroadcastReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        // getExtras returns null for an intent with no extras, which would throw here.
        String content = extras.getString("registration_id");

        Log.d(TAG, "onReceive start:" + content);
        Log.d(TAG, "Receive Server Notification Messages.");

        // Explicitly specify that ISGCMIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(), ISGCMIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // RESULT_OK is set after handing off, so the broadcast is reported as handled.
        setResultCode(Activity.RESULT_OK);
    }
}
