/*
 * Handles intents passed on by ISGCMBroadcastReceiver on a worker thread. It classifies the GCM
 * message type and posts a notification only for ordinary messages. The notification text is the
 * "message_content" extra and the title is the app_name string. Icons are looked up by resource
 * name with fallbacks. Tapping opens ISUtility's current Activity when one is set, otherwise the
 * package's launch activity. Afterwards the receiver's wake lock is released.
 */
package com.zallavio.sdk.android_lite;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class ISGCMIntentService extends IntentService {

    private static final String TAG = ISGCMIntentService.class.getSimpleName();
    private NotificationManager mNotiManager;
    /**
     * A fixed id, so each new message replaces the previous notification instead of adding
     * another.
     */
    private final int NOTIFICATION_ID = 1;

    public ISGCMIntentService() {
        super(ISGCMIntentService.class.getSimpleName());
    }

    /**
     * Uses the "actionbar_icon" drawable only on API 21 and above; when that resource is missing,
     * getIdentifier returns 0 and the app icon is used.
     */
    private int AppActionBarIconId() {
        String package_name = getPackageName();
        int Icon_ID =
                getResources().getIdentifier("actionbar_icon", "drawable", package_name);

        if (Icon_ID == 0 || Build.VERSION.SDK_INT < 21)
            return AppIconId();

        return Icon_ID;
    }


    /**
     * Prefers a drawable named "app_icon", otherwise the icon declared for the application.
     */
    private int AppIconId() {
        String package_name = getPackageName();
        int Icon_ID =
                getResources().getIdentifier("app_icon", "drawable", package_name);

        if (Icon_ID == 0)
            return getApplicationContext().getApplicationInfo().icon;
        else
            return Icon_ID;
    }

    private void sendNotification(Bundle bundle) {
        if (bundle != null) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            Resources resources = getResources();

            String app_name =
                    resources.getText(
                            resources.getIdentifier("app_name", "string", getApplicationInfo().packageName)).
                            toString();

            mBuilder.setContentTitle(app_name);
            mBuilder.setSmallIcon(AppActionBarIconId());
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), AppIconId()));

            try {
                mBuilder.setDefaults(Notification.DEFAULT_ALL);
            } catch (Exception e) {
                mBuilder.setDefaults(Notification.DEFAULT_ALL);
            }

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(bundle.getString("message_content"));
            mBuilder.setStyle(bigTextStyle);

            mBuilder.setContentText(bundle.getString("message_content"));

            // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent, so the
            // tap carries the newest intent; SINGLE_TOP reuses the activity when it is already on
            // top.
            Intent notificationIntent = null;
            if(ISUtility.curActivity != null) {
                notificationIntent =
                        new Intent(ISUtility.curActivity, ISUtility.curActivity.getClass());
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                mBuilder.setContentIntent(PendingIntent.getActivity(ISUtility.curActivity, 0,
                        notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
            }
            else {
                notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                mBuilder.setContentIntent(PendingIntent.getActivity(this, 0,
                        notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
            }

            Notification notification = mBuilder.build();
            // Auto-cancel removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            mNotiManager =
                    (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

            mNotiManager.notify(NOTIFICATION_ID, notification);
        }//end  if (bundle != null)
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Any exception here is only logged, so the wake lock release after the try still runs.
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            // The getMessageType() intent parameter must be the intent you received
            // in your BroadcastReceiver.
            String messageType = gcm.getMessageType(intent);

            // An empty extras bundle posts nothing, whatever the message type.
            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    Log.d(TAG, "Send error: " + extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    Log.d(TAG, "Delete messages on server: " + extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    Log.d(TAG, "Received: " + extras.toString());

                    sendNotification(extras);
                } else {
                    Log.d(TAG, "Else: " + extras.toString());
                }
            }
        } catch (Exception e) {
            //print Exception
            Log.d(TAG, e.toString());
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        ISGCMBroadcastReceiver.completeWakefulIntent(intent);
    }
}
