/*
 * Schedules, cancels and clears app-icon badge updates for the current Unity activity. SetupBadge
 * sends id and count to BadgeReceiver through a PendingIntent keyed by id, which AlarmManager
 * fires time seconds from now. CancelBadge rebuilds a matching PendingIntent to drop that alarm,
 * and RemoveBadge clears the badge at once.
 */
package me.leolin.shortcutbadger;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class BadgeHandler {

    private Activity UnityPlayerActivity()
    {
        return UnityPlayer.currentActivity;
    }

    private AlarmManager AlarmManager() throws Exception
    {
        AlarmManager manager = (AlarmManager)UnityPlayerActivity().getSystemService(Context.ALARM_SERVICE);
        if (manager == null) throw new Exception("AlarmManager not found");
        return manager;
    }

    public static String GetAction(Context ctx)
    {
        // The action joins this class's package name with the app's package name, so sender and
        // receiver derive the same string from any Context of the app.
        return String.format("%s%s", BadgeHandler.class.getPackage().getName(), ctx.getPackageName());
    }

    public void SetupBadge(int id, int count, int time) throws Exception
    {
        Calendar today = Calendar.getInstance();
        today.add(Calendar.SECOND, time);

        Activity activity = UnityPlayerActivity();

        Intent intent = new Intent(activity, BadgeReceiver.class);
        intent.setAction(BadgeHandler.GetAction(activity));
        intent.putExtra("id", id);
        intent.putExtra("count", count);
        // The request code id, the action and the component identify the alarm, so setting the
        // same id again replaces the earlier one with the new count.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT );

        AlarmManager alarmManager = AlarmManager();
        alarmManager.set(android.app.AlarmManager.RTC_WAKEUP, today.getTimeInMillis(), pendingIntent);
    }

    public void CancelBadge(int id) throws Exception
    {
        Activity activity = UnityPlayerActivity();
        Intent intent = new Intent(activity, BadgeReceiver.class);
        intent.setAction(BadgeHandler.GetAction(activity));
        intent.putExtra("id", id);
        // Extras play no part in PendingIntent matching, so leaving out count still matches the
        // alarm set under this id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = AlarmManager();
        alarmManager.cancel(pendingIntent);
    }

    public void RemoveBadge()
    {
        ShortcutBadger.removeCount(UnityPlayerActivity());
    }
}
