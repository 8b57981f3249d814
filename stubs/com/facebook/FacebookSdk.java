/*
 * Stand-in for the Facebook SDK, a sign-in and sharing service that can't be had here. The SDK's
 * screens (sign-in, game request, share) are started for result and answered by whoever returns
 * that result; Graph requests go for real over HTTP to the address in the system property
 * facebook.graph.url, by default the public Graph API's.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    public static final String GRAPH_URL_PROPERTY = "facebook.graph.url";
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        // This stub only keeps the context, while the real SDK also reads the app ID from the
        // manifest.
        applicationContext = context.getApplicationContext();
        Log.i("FacebookSdk", "sdkInitialize " + applicationContext.getPackageName());
    }

    static String getGraphUrl() {
        return System.getProperty(GRAPH_URL_PROPERTY, "https://graph.facebook.com");
    }
}
