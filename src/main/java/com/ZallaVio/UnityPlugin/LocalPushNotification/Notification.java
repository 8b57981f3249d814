/*
 * Builds and posts one local notification for the app. The constructor fills a NotificationCompat
 * builder with the app name, both icons, a tap intent that reopens the app, auto-cancel and a
 * shared group. SetText, SetId and SetGroupSummary then adjust it, and Send builds it and posts it
 * through the NotificationManager, calling notify by reflection.
 */
package com.ZallaVio.UnityPlugin.LocalPushNotification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.lang.reflect.Method;

public class Notification {

    private String TAG = this.getClass().getName();
    private static final String NOTIFICATION_GROUP = "id_notification_group";

    private NotificationCompat.Builder mBuilder = null;
    private int mId = 0;
    private Context mContext = null;

    /**
     * Uses the app's launcher intent; SINGLE_TOP means the activity is reused rather than stacked
     * when it is already at the top.
     */
    private PendingIntent ReturnUnityPlayerActivityIntent() {
        String packageName = mContext.getPackageName();
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one live content intent for every
        // notification and the group summary.
        return PendingIntent.getActivity(mContext,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private String AppName() {
        return Define.AppName(mContext);
    }

    private int AppActionBarIconId() {
        String packageName = mContext.getPackageName();
        int id =  mContext.getResources().getIdentifier("actionbar_icon", "drawable", packageName);
        // getIdentifier returns 0 when the resource does not exist, so a missing "actionbar_icon",
        // or any device older than Lollipop, falls back to "app_icon".
        if (id == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            id = mContext.getResources().getIdentifier("app_icon", "drawable", packageName);
        }
        return  id;
    }

    private int AppIconId() {
        String packageName = mContext.getPackageName();
        return mContext.getResources().getIdentifier("app_icon", "drawable", packageName);
    }

    /**
     * Returned as Object for the reflective call in Send; a null system service becomes an
     * exception the caller must handle.
     */
    private Object NotificationManager() throws Exception {
        Object _notificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(_notificationManager == null) throw new Exception("NotificationManager not found");
        return _notificationManager;
    }

    public void SetText(String text) {
        mBuilder.setContentText(text);
        mBuilder.setTicker(text);
    }

    public void SetGroupSummary(Boolean isGroupSummary) {
        mBuilder.setGroupSummary(isGroupSummary);
    }

    public void SetId(int id) {
        mId = id;
    }

    public void Send() throws Exception {
        Log.d(TAG, "Notification Fire Now");
        // Before Android N every notification is posted with id 0, so each new one replaces the
        // last; from N the caller's id keeps them apart inside the group.
        int notificationId = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? 0 : mId;
        Object _notificationManager = NotificationManager();
        Method NotifyMethod = _notificationManager.getClass().getMethod("notify", new Class[]{int.class, android.app.Notification.class});
        // Builds the notification and issues it.
        NotifyMethod.invoke(_notificationManager, notificationId, mBuilder.build());
    }

    public Notification(Context context) {
        mContext = context;

        // Get AppIcon and Name
        mBuilder = new NotificationCompat.Builder(context);
        // All defaults: sound, vibration and lights.
        mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle(AppName());
        mBuilder.setSmallIcon(AppActionBarIconId());
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), AppIconId()));
        mBuilder.setContentIntent(ReturnUnityPlayerActivityIntent());
        // Every instance joins the same group, which the summary that Receiver posts on Android N
        // and later collects.
        mBuilder.setGroup(NOTIFICATION_GROUP);
    }
}
