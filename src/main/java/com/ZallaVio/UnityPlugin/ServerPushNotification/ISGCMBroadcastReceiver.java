/*
 * Receives push broadcasts and hands each one to ISGCMIntentService through a wakeful start, so
 * the device stays awake until that service calls completeWakefulIntent.
 */
package com.ZallaVio.UnityPlugin.ServerPushNotification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class ISGCMBroadcastReceiver extends WakefulBroadcastReceiver{
	private static final String TAG = "ZallaVio_GCMBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d(TAG, "Receive Server Notification Messages.");

		// The incoming intent is reused with only its component replaced, so its extras reach the
		// service unchanged.
		ComponentName comp = new ComponentName(context.getPackageName(),    
			ISGCMIntentService.class.getName());    
			// Start the service, keeping the device awake while it is launching.    
			startWakefulService(context,(intent.setComponent(comp)));        
			setResultCode(Activity.RESULT_OK);
	}
}
