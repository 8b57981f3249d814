/*
 * Obtains a GCM registration id for a sender id and reports it to a Unity object through
 * UnitySendMessage. Registar checks Play Services and reuses an id cached in private
 * SharedPreferences if it was saved under the current app versionCode. Otherwise it registers on a
 * new background thread, which reports the result and then caches it. A callback object or method
 * name must be set before Registar is called, or it does nothing. The constructor captures the
 * Unity application context, so the Unity activity must already exist then.
 */
package com.ZallaVio.UnityPlugin.ServerPushNotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

public class ISGCMRegistration {

	private static final String TAG = "ZallaVio_GoogldCloudRegistration";

	/**
	 * Preference keys for the cached id and the versionCode it was saved under; renaming them
	 * makes existing caches unreachable.
	 */
	private static final String PROPERTY_REG_ID = "IS_K3_Registration_ID";
	private static final String PROPERTY_APP_VERSION = "IS_K3_AppVersion";

	/**
	 * Request code passed to the Play Services error dialog, which starts its resolution for a
	 * result on the Unity activity.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public String sUnityCallBackObjectName = "";
	public String sFnOnFinishRegName = "";
	/**
	 * Shared between Registar and the background thread, which overwrites it with the result of
	 * gcm.register.
	 */
	private String m_sRegID = "";

	private GoogleCloudMessaging gcm = null;
	private boolean bSystemAvailable = false;

	private Context context = null;

	public ISGCMRegistration(){

		context = Define.UnityActivityContext();

		try{
			gcm = GoogleCloudMessaging.getInstance(context);
			bSystemAvailable = true;
		}
		catch(Exception ex)
		{
			Log.d(TAG, ex.toString());
			bSystemAvailable = false;
		}
	}

	private boolean checkPlayServices() {

		int resultCode = 0;
		boolean retVal = false;
		try
		{
			// Returns true only for SUCCESS. A recoverable error shows the resolution dialog on
			// the Unity activity but still returns false, so registration is skipped for this
			// call.
			resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Define.UnityPlayerActivity());

			Log.d(TAG, "Result: " + resultCode);
			if (resultCode != ConnectionResult.SUCCESS) {
				if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {                
					GooglePlayServicesUtil.getErrorDialog(resultCode, Define.UnityPlayerActivity(), PLAY_SERVICES_RESOLUTION_REQUEST).show();
				} else {
					Log.d(TAG, "This Device is not supported with Google Play Services.");
				}
			}
			else{
				retVal = true;
			}

		}
		catch(Exception ex)
		{
			Log.d(TAG, ex.toString());
		}

		return retVal;
	}


	private int getAppVersion(Context context) {        
		try {            
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);            
			return packageInfo.versionCode;        
		} catch (Exception e) {            
			// should never happen            
			throw new RuntimeException("Could not get package name: " + e);        
		}    
	}

	private SharedPreferences getGCMPreferences(Context context) {        
		return context.getSharedPreferences(ISGCMRegistration.class.getSimpleName(), Context.MODE_PRIVATE);    
	}

	private String getRegistrationId(Context context)
	{
		String GCM_regid = "";      

		final SharedPreferences prefs = getGCMPreferences(context);        
		GCM_regid = prefs.getString(PROPERTY_REG_ID, "");

		if (GCM_regid.isEmpty()) {            
			Log.d(TAG, "Registration is not found");  
			GCM_regid = ""; 
		}
		else
		{
			// The Integer.MIN_VALUE default makes an id saved without a version fail the match; a
			// stored 3 against a current 4 likewise discards the cached id.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);            
			int currentVersion = getAppVersion(context);            
			if (registeredVersion != currentVersion) {                
				Log.d(TAG, "App version is changed.");                
				GCM_regid = "";            
			}
		}

		return GCM_regid;
	}

	private void registerInBackground(final String sFSenderID)
	{
		Log.d(TAG, "Start Registration in Background");

		if(gcm == null){
			Log.d(TAG, "registerInBackground(): gcm is null");
			return;
		}

		try{
			Thread registerThread = new Thread(new Runnable() {
				public void run() {			 

					Log.d(TAG, " run start!");

					try{                      
						m_sRegID = gcm.register(sFSenderID);

						Log.d(TAG, " Registration is finished: " + m_sRegID);
						// Runs on this background thread, not the UI thread, and reports before
						// the id is stored.
						returnRegistrationResult();
						storeRegistrationId(context);                                
					}
					catch (Exception ex)
					{	
						Log.d(TAG, ex.toString());                
						// Unity still gets its answer: the empty id, as no registration was made.
						returnRegistrationResult();
					}
				}
			});

			registerThread.start();
		}
		catch(Exception ex){
			Log.d(TAG, ex.toString());
		}
	}

	private void returnRegistrationResult()
	{	        
		// Sends when either name is set; the message carries m_sRegID, which is empty if nothing
		// was cached or registered.
		if(!sUnityCallBackObjectName.isEmpty() || !sFnOnFinishRegName.isEmpty())
			UnityPlayer.UnitySendMessage(sUnityCallBackObjectName, sFnOnFinishRegName, m_sRegID);
	}


	private void storeRegistrationId(Context context) {       
		final SharedPreferences prefs = getGCMPreferences(context);        
		int appVersion = getAppVersion(context);        
		Log.d(TAG, "Saving regId on app version " + appVersion);        
		SharedPreferences.Editor editor = prefs.edit();        
		editor.putString(PROPERTY_REG_ID, m_sRegID);        
		editor.putInt(PROPERTY_APP_VERSION, appVersion);        
		// commit writes synchronously; this runs on the registration thread.
		editor.commit(); 
	}

	public void Registar(final String sFSenderID) {
		
		if (bSystemAvailable) {
			if(sUnityCallBackObjectName.isEmpty() && sFnOnFinishRegName.isEmpty()){
				Log.d(TAG, "Unity Object or CallBack Funtion does not assigned.");
				return;
			}

			Log.d(TAG, "Sender Id: " + sFSenderID);
			// An empty sender id stops here with no callback to Unity, as do an unavailable system
			// and a failed Play Services check.
			if (!sFSenderID.isEmpty()) {
				if (checkPlayServices()) {
					Log.d(TAG, "Sender Id: " + sFSenderID);

					m_sRegID = getRegistrationId(context);

					if (m_sRegID.isEmpty()) {
						Log.d(TAG, "save reg id is empty.");
						registerInBackground(sFSenderID);
					} else {
						returnRegistrationResult();
					}
				} else {
					Log.d(TAG, "No vaild Google Play Services APK found.");
				}
			} else {
				Log.d(TAG, "Sender ID is Empty");
			}
		}      
	}
}
