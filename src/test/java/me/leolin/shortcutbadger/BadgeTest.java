/*
 * Checks that BadgeHandler schedules a badge alarm, that BadgeReceiver turns the fired alarm into
 * the launcher's badge broadcast, and that CancelBadge removes the alarm. The package manager is
 * primed with resolve entries for the home query and the counter action, both in the
 * org.adw.launcher package.
 */
package me.leolin.shortcutbadger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.ZallaVio.id.PluginTestBase;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class BadgeTest extends PluginTestBase {
    /**
     * Resolve entry in the org.adw.launcher package with the given class name, used for both
     * queries.
     */
    private static ResolveInfo launcher(String className) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.adw.launcher";
        info.activityInfo.name = className;
        return info;
    }

    @Test
    public void badgeAlarmAppliesTheCountAndIsCancelled() throws Exception {
        // A launcher that ShortcutBadger supports is the home activity and takes its badge broadcast.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher("Launcher"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("org.adw.launcher.counter.SEND"), launcher("CounterReceiver"));

        long now = System.currentTimeMillis();
        // Count 3 after 30 seconds: the alarm is due at about now + 30000 ms, with 5 seconds of
        // slack; the first argument, 7, is what CancelBadge takes to remove it.
        new BadgeHandler().SetupBadge(7, 3, 30);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + 30000)) < 5000);

        // The alarm's PendingIntent keeps the intent that will reach BadgeReceiver.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("me.leolin.shortcutbadgercom.ZallaVio.id", fired.getAction());
        new BadgeReceiver().onReceive(activity, fired);
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The last broadcast sent is the badge one, carrying the scheduled count in COUNT.
        Intent badge = broadcasts.get(broadcasts.size() - 1);
        assertEquals("org.adw.launcher.counter.SEND", badge.getAction());
        assertEquals(3, badge.getIntExtra("COUNT", -1));
        new BadgeReceiver().onReceive(activity, new Intent(fired.getAction()));
        broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals("a broadcast with no extras clears the badge", 0, broadcasts.get(broadcasts.size() - 1).getIntExtra("COUNT", -1));

        new BadgeHandler().CancelBadge(7);
        // Cancelling with the same 7 leaves no alarm scheduled.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
