/*
 * Handles the alarm broadcast scheduled by BadgeHandler and sets the launcher badge to the count
 * it carries.
 */
package me.leolin.shortcutbadger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BadgeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only the action BadgeHandler builds is acted on, so other broadcasts reaching this
        // receiver are ignored.
        boolean isBadgeAction = intent.getAction().equals(BadgeHandler.GetAction(context));
        if (isBadgeAction)
        {
            int id = intent.getIntExtra("id", 0);
            // A missing count, or no extras at all, reads as 0.
            int count = intent.getIntExtra("count", 0);
            ShortcutBadger.applyCount(context, count);
        }
    }
}
