package com.ZallaVio.id;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import com.ZallaVio.UnityPlugin.LocalPushNotification.Sender;
import com.ZallaVio.tools.iabWrapper;
import com.facebook.AccessToken;
import com.zallavio.sdk.android_lite.Constants;
import com.zallavio.sdk.android_lite.ISAF;
import com.zallavio.sdk.android_lite.ISFB;
import com.zallavio.sdk.android_lite.ISGA;
import com.zallavio.sdk.android_lite.ISUtility;
import com.zallavio.sdk.unity_plugin_lite.ISGameLite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the launcher activity as Unity's player would, after clearing the plug-in's process-wide
 * singletons (Robolectric keeps static fields from one test to the next).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    protected ActivityController<ZallaVioActivity> controller;
    protected ZallaVioActivity activity;

    @Before
    public void startLauncher() throws Exception {
        // Clearing instance and curActivity lets getInstance bind this test's new activity instead
        // of an earlier one.
        for (Class<?> singleton : new Class<?>[] {ISUtility.class, ISGA.class, ISFB.class, ISAF.class}) {
            setStatic(singleton, "instance", null);
            setStatic(singleton, "curActivity", null);
        }
        // These fields go back to the values the classes start with.
        setStatic(ISGA.class, "defaultTrackingCode", null);
        setStatic(ISGA.class, "mTrackers", new HashMap<>());
        setStatic(ISGA.class, "launch", false);
        setStatic(ISAF.class, "conversionData", "");
        setStatic(ISGameLite.class, "s_isfbShareCallback", null);
        setStatic(Sender.class, "mIsInitial", false);
        ISUtility.isfbShareCallback = null;
        Constants.UnityLock = true;
        iabWrapper.Instance = null;
        // A token left by an earlier test would otherwise count as logged in.
        AccessToken.setCurrentAccessToken(null);

        // The launch intent resolves the launcher activity from the manifest, as a real start
        // does.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs create, start, postCreate, resume and visible, leaving the activity in the
        // foreground.
        controller = Robolectric.buildActivity(ZallaVioActivity.class, launch).setup();
        activity = controller.get();
    }

    protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Hands a push to the receiver as an ordered broadcast does; returns the service that it started. */
    protected Intent receivePush(BroadcastReceiver receiver, Intent push) {
        // Without a pending result, result calls inside onReceive throw; ordered is true, as for
        // the real broadcast.
        receiver.setPendingResult(new BroadcastReceiver.PendingResult(0, null, null,
                BroadcastReceiver.PendingResult.TYPE_UNREGISTERED, true, false, null, 0, 0));
        // The action GCM uses to deliver a push.
        receiver.onReceive(activity, push.setAction("com.google.android.c2dm.intent.RECEIVE"));
        return shadowOf(activity.getApplication()).getNextStartedService();
    }

    /** The messages logged under the tag, in order. */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    /** Each message that reached Unity, as "object.method(message)". */
    protected static List<String> unityMessages() {
        // The test's UnityPlayer logs every message under the tag "Unity".
        return logs("Unity");
    }

    /** The whole stream as UTF-8 text, as a test server reads a request body. */
    protected static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Each pass runs the tasks queued on the main looper, where posted results land, then
        // sleeps 10 ms.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
        }
        throw new AssertionError("Waited in vain for " + what);
    }

    /** The first message to Unity that holds the text, once one arrived. */
    protected static String awaitUnity(String text) throws InterruptedException {
        waitFor("a message to Unity holding " + text, () -> unityMessages().stream().anyMatch(m -> m.contains(text)));
        // The first match, even when several arrived.
        return unityMessages().stream().filter(m -> m.contains(text)).findFirst().get();
    }
}
