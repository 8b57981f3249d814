/*
 * Tests server push registration and message handling. Registration reports its id to Unity and
 * stores it in shared preferences, and a later registration reuses the stored id. A change of
 * versionCode drops the stored id. A push reaches ISGCMBroadcastReceiver, which starts
 * ISGCMIntentService, and the service's work is run directly so the posted notification can be
 * read back.
 */
package com.ZallaVio.UnityPlugin.ServerPushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ZallaVio.id.PluginTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ServerPushTest extends PluginTestBase {
    /**
     * The object and method names are where the registration sends its result, as
     * "object.method(id)".
     */
    private static ISGCMRegistration registration(String objectName, String methodName) {
        ISGCMRegistration registration = new ISGCMRegistration();
        registration.sUnityCallBackObjectName = objectName;
        registration.sFnOnFinishRegName = methodName;
        return registration;
    }

    private static long sent(String prefix) {
        return unityMessages().stream().filter(m -> m.startsWith(prefix)).count();
    }

    /**
     * Counting messages first lets the wait detect a new OnReg message even when earlier tests or
     * calls already sent some. The id is cut from the newest message, so "Push.OnReg(abc)" yields
     * "abc". The method then waits until that same id is stored in shared preferences.
     */
    private String registerAnew() throws InterruptedException {
        long before = sent("Push.OnReg(");
        registration("Push", "OnReg").Registar("1234");
        waitFor("a registration id", () -> sent("Push.OnReg(") > before);
        String message = unityMessages().stream().filter(m -> m.startsWith("Push.OnReg(")).reduce((a, b) -> b).get();
        String id = message.substring("Push.OnReg(".length(), message.length() - 1);
        waitFor("the stored id", () -> id.equals(activity.getSharedPreferences("ISGCMRegistration", Context.MODE_PRIVATE)
                .getString("IS_K3_Registration_ID", "")));
        return id;
    }

    /** Delivers the push to the receiver and runs the service that it starts. */
    private Notification push(Intent message) {
        Intent started = receivePush(new ISGCMBroadcastReceiver(), message);
        assertEquals(ISGCMIntentService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly on the test thread, so the notification exists as soon
        // as this returns.
        Robolectric.buildIntentService(ISGCMIntentService.class, started).create().get().onHandleIntent(started);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(notifications).getNotification(1);
    }

    @Test
    public void serverPushRegistersOnceAndNotifies() throws Exception {
        String id = registerAnew();
        // With an id already stored, registering again answers with that same id.
        registration("Push", "OnReg").Registar("1234");
        assertEquals("Push.OnReg(" + id + ")", unityMessages().get(unityMessages().size() - 1));
        // An empty sender id, or empty callback names, sends nothing, so only two OnReg messages
        // exist in total.
        registration("Push", "OnReg").Registar("");
        registration("", "").Registar("1234");
        assertEquals(2, sent("Push.OnReg("));

        // A deleted_messages push posts no notification under id 1.
        assertEquals(null, push(new Intent().putExtra("message_type", "deleted_messages").putExtra("message_content", "gone")));
        Notification notification = push(new Intent().putExtra("message_content", "hello"));
        assertEquals("Unity Game", shadowOf(notification).getContentTitle());
        assertEquals("hello", shadowOf(notification).getContentText());
    }

    @Test
    public void aStoredIdIsDroppedWhenTheVersionCodeChanges() throws Exception {
        String first = registerAnew();
        // Raising versionCode to 2 makes the stored id stale, so the next registration must
        // produce a new one.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        assertNotEquals(first, registerAnew());
    }
}
