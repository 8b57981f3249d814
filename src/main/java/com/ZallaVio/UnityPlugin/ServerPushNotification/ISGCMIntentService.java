/*
 * Handles each push intent on the IntentService worker thread. onHandleIntent sorts it by GCM
 * message type and only logs most of them. Only an ordinary message with non-empty extras leads to
 * sendNotification, which builds a notification from the extras' "message_content" text. Every
 * notification uses the same id, so a new message replaces the one already shown. The wake lock
 * taken by ISGCMBroadcastReceiver is released at the end of onHandleIntent, whether or not
 * handling threw.
 */
package com.ZallaVio.UnityPlugin.ServerPushNotification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class ISGCMIntentService  extends IntentService{
	private static final String TAG = "ZallaVio_GoogldCloudIntentService";

	/**
	 * Fixed id for every notification this service posts; calling notify again with the same id
	 * updates the existing notification instead of adding another.
	 */
	private final int NOTIFICATION_ID = 1;

	private NotificationManager mNotiManager;

	/// 
	/// GCMIntentService Contructor
	/// 
	public ISGCMIntentService(){
		super("ISGCMIntentService");
	}

	/// 
	/// Notification Send
	/// 
	private void sendNotification(Bundle ISMsg) {

		if (ISMsg != null) {
			mNotiManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
			Resources resStr = this.getResources();
			// The title is the app's "app_name" string resource, looked up by name at runtime in
			// this package.
			int nIDApp = resStr.getIdentifier("app_name", "string", getApplicationInfo().packageName);
			String sTitle = resStr.getText(nIDApp).toString();
			mBuilder.setContentTitle(sTitle); 

			mBuilder.setSmallIcon(getApplicationContext().getApplicationInfo().icon);
			try
			{
				mBuilder.setDefaults(Notification.DEFAULT_ALL);
			}
			catch(Exception ex)
			{
				mBuilder.setDefaults(Notification.DEFAULT_ALL);
			}

			NotificationCompat.BigTextStyle bigtextStyle = new NotificationCompat.BigTextStyle();
			bigtextStyle.bigText(ISMsg.getString("message_content"));
			mBuilder.setStyle(bigtextStyle);
			mBuilder.setContentText(ISMsg.getString("message_content")); 	

			// A live Unity activity is reopened by its own class; otherwise the intent names
			// "<package>.ZallaVioActivity" directly.
			if (Define.UnityPlayerActivity() != null){
				// FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0, so
				// the tap target always comes from this latest message.
				PendingIntent contentintent = PendingIntent.getActivity(Define.UnityPlayerActivity(), 0, new Intent(Define.UnityPlayerActivity(), Define.UnityPlayerActivity().getClass()), PendingIntent.FLAG_CANCEL_CURRENT);
				mBuilder.setContentIntent(contentintent);
			}
			else{

				Intent IntentActivity = new Intent().setClassName(getPackageName(), getPackageName() + ".ZallaVioActivity");
				PendingIntent startupintent = PendingIntent.getActivity(this, 0, IntentActivity, PendingIntent.FLAG_CANCEL_CURRENT);

				mBuilder.setContentIntent(startupintent);
			}

			mNotiManager.notify(NOTIFICATION_ID, mBuilder.build());	
		}     
	}

	/// 
	/// IntentService 
	/// 
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// getExtras() can be null; isEmpty then throws, the catch below only logs it, and the wake
		// lock is still released afterwards.
		Bundle IS_GCM_Msg = intent.getExtras();

		try
		{
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			String messageType = gcm.getMessageType(intent);

			if (!IS_GCM_Msg.isEmpty())
			{
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
				{
					Log.d(TAG, "Send error: " + IS_GCM_Msg.toString());
				}
				else
				{
					if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
					{
						Log.d(TAG, "Delete messages on server: " + IS_GCM_Msg.toString());
					}
					else
					{
						if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
						{
							Log.d(TAG, "Received: " + IS_GCM_Msg.toString());
							sendNotification(IS_GCM_Msg);
						}
						else
						{
							Log.d(TAG, "Else: " + IS_GCM_Msg.toString());
						}
					}
				}
			}
		}
		catch (Exception ex)
		{                
			Log.d(TAG, ex.toString());
		}

		// Runs on every path, including after an exception, so the wake lock held since the
		// broadcast is always released.
		ISGCMBroadcastReceiver.completeWakefulIntent(intent);        
	}    
}
