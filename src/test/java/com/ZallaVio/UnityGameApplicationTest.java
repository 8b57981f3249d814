/*
 * Each test builds a UnityGameApplication over its own manifest meta-data and checks what onCreate
 * sets up. It covers ACRA's configuration and custom data, the crash test helpers, and the ANR
 * watchdog's presence and timeout. Uncaught exceptions from any thread land in the queue, where
 * tests poll for them with a timeout. The After method undoes every piece of process-wide state
 * that a test leaves behind.
 */
package com.Zallavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.github.anrwatchdog.ANRError;

import java.lang.reflect.Field;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.acra.sender.HttpSender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * ACRA's handler ends the process after an uncaught exception: every test keeps uncaught exceptions
 * away from it and turns it off afterwards, and no watchdog outlives its test.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameApplicationTest {
    /**
     * The capacity is 4, and add throws once the queue is full; each test expects at most one
     * error here.
     */
    private final BlockingQueue<Throwable> uncaught = new ArrayBlockingQueue<>(4);
    private Thread.UncaughtExceptionHandler originalHandler;
    private UnityGameApplication app;

    @Before
    public void keepOriginalHandler() {
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void turnACRAAndWatchdogOff() throws Exception {
        if (app != null && app.mANRWatchDog != null) {
            app.mANRWatchDog.interrupt();
            // Interrupting and then joining for up to 5 seconds lets the watchdog thread end
            // before the next test starts.
            app.mANRWatchDog.join(5000);
        }
        if (ACRA.isInitialised())
            ACRA.getErrorReporter().setEnabled(false);
        // ACRA keeps its setup in static fields. Clearing them by reflection stops one test's
        // configuration from carrying into the next.
        for (String name : new String[] {"mApplication", "configProxy", "errorReporterSingleton", "mPrefListener"}) {
            Field field = ACRA.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
    }

    /** A new application, as Android creates it, under a manifest with this meta-data. */
    private UnityGameApplication startApplication(Bundle metaData) {
        Application base = RuntimeEnvironment.getApplication();
        // The meta-data is placed in the package manager before attachBaseContext and onCreate,
        // because the application reads it during onCreate.
        shadowOf(base.getPackageManager()).getInternalMutablePackageInfo(base.getPackageName()).applicationInfo.metaData = metaData;
        app = new UnityGameApplication();
        app.attachBaseContext(base);
        // Uncaught exceptions of the test reach this handler, not ACRA's.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
        app.onCreate();
        return app;
    }

    private static Bundle acra() {
        Bundle metaData = new Bundle();
        metaData.putBoolean("acra.Enabled", true);
        metaData.putString("acra.FormUri", "http://127.0.0.1:9/report");
        return metaData;
    }

    @Test
    public void crashReportingIsSetUpFromTheManifest() {
        Bundle metaData = acra();
        // Splitting "a,,b" on commas yields "a", "" and "b". The application adds the package name
        // to these, which gives the four entries asserted below.
        metaData.putString("acra.AdditionalPrefs", "a,,b");
        metaData.putBoolean("acra.ReportPlayerPrefs", true);
        startApplication(metaData);

        assertTrue(ACRAForUnity.isInitialised());
        assertEquals("http://127.0.0.1:9/report", ACRA.getConfig().formUri());
        assertEquals(HttpSender.Type.JSON, ACRA.getConfig().reportType());
        assertEquals(4, ACRA.getConfig().additionalSharedPreferences().size());
        assertTrue(ACRA.getConfig().additionalSharedPreferences().containsAll(
                java.util.Arrays.asList("a", "", "b", "com.ZallaVio.id")));

        ACRAForUnity.putCustomData("k", "v");
        // An empty key or an empty value is not stored, as the two assertNull checks confirm.
        ACRAForUnity.putCustomData("", "v");
        ACRAForUnity.putCustomData("k2", "");
        assertEquals("v", ACRA.getErrorReporter().getCustomData("k"));
        assertNull(ACRA.getErrorReporter().getCustomData(""));
        assertNull(ACRA.getErrorReporter().getCustomData("k2"));
    }

    @Test
    public void withoutTheManifestSettingsACRAStaysOff() {
        startApplication(new Bundle());
        assertFalse(ACRAForUnity.isInitialised());
        // Without ACRA initialised, this call must simply return without throwing.
        ACRAForUnity.putCustomData("k", "v");
    }

    @Test
    public void crashTestsThrowOnTheCallerAndOnANewThread() throws Exception {
        startApplication(new Bundle());
        try {
            // crashTest throws on the calling thread. crashTestOnThread throws on a new thread
            // instead, so its error reaches the handler installed in startApplication.
            ACRAForUnity.crashTest();
            fail("crashTest did not throw");
        } catch (NullPointerException expected) {
        }
        ACRAForUnity.crashTestOnThread();
        assertTrue(uncaught.poll(5, TimeUnit.SECONDS) instanceof NullPointerException);
    }

    @Test
    public void watchdogRethrowsTheANRAfterTheTimeout() throws Exception {
        Bundle metaData = acra();
        metaData.putBoolean("watchdog.Enabled", true);
        metaData.putInt("watchdog.ANRTimeout", 300);
        startApplication(metaData);
        assertEquals(300, app.mANRWatchDog.getTimeoutInterval());

        // The test holds the main thread, so the watchdog's tick is never answered.
        Throwable error = uncaught.poll(10, TimeUnit.SECONDS);
        // The error's text becomes the assertion message, so a wrong kind of error shows up in the
        // failure.
        assertTrue(String.valueOf(error), error instanceof ANRError);
        // The reported duration must be at least the configured 300 ms timeout.
        assertTrue(((ANRError) error).duration >= 300);
        assertTrue(ShadowLog.getLogsForTag(UnityGameApplication.LOG_TAG).stream()
                .anyMatch(item -> item.msg.equals("WatchDog Error was successfully serialized")));
    }

    @Test
    public void watchdogNeedsACRAAndDefaultsTo5000() {
        Bundle metaData = new Bundle();
        metaData.putBoolean("watchdog.Enabled", true);
        // With the watchdog enabled but ACRA off, no watchdog is created.
        assertNull(startApplication(metaData).mANRWatchDog);

        metaData.putAll(acra());
        // The second application replaces app. Because the first had no watchdog, nothing is left
        // running, and the missing ANRTimeout gives the 5000 default.
        assertEquals(5000, startApplication(metaData).mANRWatchDog.getTimeoutInterval());
    }
}
