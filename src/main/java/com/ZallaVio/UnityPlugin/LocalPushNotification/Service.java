package com.ZallaVio.UnityPlugin.LocalPushNotification;

import android.content.Intent;
import android.os.IBinder;

/**
 * Started once a process by Sender; it binds nothing.
 */
public class Service extends android.app.Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Null refuses every bind, so this service can only be started.
        return null;
    }
}
