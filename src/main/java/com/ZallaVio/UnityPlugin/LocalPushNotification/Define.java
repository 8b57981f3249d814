/*
 * Derives app-specific strings from a Context: the "app_name" string resource, and the broadcast
 * action shared by Sender and Receiver.
 */
package com.ZallaVio.UnityPlugin.LocalPushNotification;

import android.content.Context;
import android.content.res.Resources;

public class Define {

    public static String AppName(Context context) {
        Resources resource = context.getResources();
        return resource.getText(resource.getIdentifier("app_name", "string", AppPackageName(context))).toString();
    }

    private static String AppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String PushAction(Context context) {
        // Plain concatenation with no separator, e.g.
        // "com.ZallaVio.UnityPlugin.LocalPushNotification" followed directly by "com.my.game".
        return String.format("%s%s", Define.class.getPackage().getName(), AppPackageName(context));
    }
}
