/*
 * Follows a local notification from scheduling through delivery, tapping and cancelling. Sender
 * sets an alarm whose saved intent is handed straight to Receiver, just as a firing alarm would
 * deliver it. The test then inspects the posted notifications and the intent each one opens.
 */
package com.ZallaVio.UnityPlugin.LocalPushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ZallaVio.id.PluginTestBase;
import com.ZallaVio.id.ZallaVioActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotification;

public class LocalPushTest extends PluginTestBase {
    @Test
    public void localNotificationIsScheduledDeliveredAndCancelled() throws Exception {
        Sender sender = new Sender();
        // PluginTestBase resets Sender's mIsInitial to false, so this first Sender starts Service
        // and the second one starts nothing.
        assertEquals(Service.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        new Sender();
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        sender.SetText("hi");
        sender.SetTimer(60);
        long now = System.currentTimeMillis();
        sender.Send(5);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // SetTimer takes seconds: 60 gives a trigger near now + 60000 ms, and the 5-second
        // tolerance covers the time the test itself takes.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + 60000)) < 5000);

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new Receiver().onReceive(activity, fired);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The number passed to Send is the notification id, so Send(5) posts under id 5.
        ShadowNotification posted = shadowOf(shadowOf(notifications).getNotification(5));
        assertEquals("Unity Game", posted.getContentTitle());
        assertEquals("hi", posted.getContentText());
        // Each delivery also posts a group summary under id 99999.
        assertTrue((shadowOf(notifications).getNotification(99999).flags & android.app.Notification.FLAG_GROUP_SUMMARY) != 0);

        sender.Send(13);
        new Receiver().onReceive(activity, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        // Sending the content intent stands in for a user tapping the notification, which must
        // bring up ZallaVioActivity.
        shadowOf(notifications).getNotification(5).contentIntent.send();
        assertEquals(ZallaVioActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

        sender.Cancel(5);
        // After Cancel(5), no alarm is left scheduled.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
