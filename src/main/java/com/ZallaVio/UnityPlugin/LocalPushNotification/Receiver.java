/*
 * Handles the alarm broadcast that Sender schedules. It ignores other actions, posts a
 * notification using the intent's "Text" and "Id" extras, and on Android N or later posts a second
 * group-summary notification.
 */
package com.ZallaVio.UnityPlugin.LocalPushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class Receiver extends BroadcastReceiver {
    private String TAG = this.getClass().getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the action that Define builds for this app's package is handled.
        if (intent.getAction().equals(Define.PushAction(context))) {
            Log.d(TAG, String.format("onReceive : PushAction(%s)", Define.PushAction(context)));

            Notification notification = new Notification(context);
            notification.SetText(intent.getExtras().getString("Text"));
            notification.SetId(intent.getExtras().getInt("Id"));
            notification.SetGroupSummary(false);

            try {
                notification.Send();

                // Android N(24) 以後的版本需要另外發送一個總摘要資訊
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    notification = new Notification(context);
                    notification.SetText(intent.getExtras().getString("Text"));
                    // The fixed id 99999 means there is one summary per app, replaced by each new
                    // alarm and carrying the latest text.
                    notification.SetId(99999);
                    notification.SetGroupSummary(true);
                    notification.Send();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
