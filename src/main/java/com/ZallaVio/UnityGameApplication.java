/*
 * Sets up crash reporting from the manifest's application meta-data, read through Utils. Android
 * calls attachBaseContext before onCreate, so ACRA is configured and initialised first. It sends
 * JSON reports to a form URI and can add extra shared-preference files, including the
 * package-named one. onCreate then starts an ANR watchdog only if ACRA initialised. When the
 * watchdog detects a freeze, its listener rethrows the error so the freeze surfaces as a crash.
 */
package com.Zallavio;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import ch.acra.acra.BuildConfig;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.acra.ACRA;
import org.acra.config.ACRAConfiguration;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;

public class UnityGameApplication extends Application{
	
	// constants
	public static final String LOG_TAG = UnityGameApplication.class.getSimpleName();
	
	/**
	 * Meta-data keys looked up in the manifest's application meta-data; a missing boolean key
	 * reads as false.
	 */
	public static final String ACRA_ENABLED = "acra.Enabled";
	public static final String ACRA_FORM_URI = "acra.FormUri";
	public static final String ACRA_ADDITIONAL_PREF = "acra.AdditionalPrefs";
	public static final String ACRA_REPORT_PLAYER_PREFS = "acra.ReportPlayerPrefs";
	
	public static final String WATCH_DOG_ENABLED = "watchdog.Enabled";
	public static final String WATCH_DOG_ANR_TIMEOUT = "watchdog.ANRTimeout";
	public static final String WATCH_DOG_IGNORE_DEBUGGER = "watchdog.IgnoreDebugger";
	public static final String WATCH_DOG_REPORT_MAIN_THREAD_ONLY = "watchdog.MainThreadOnly";
	/**
	 * Used when the timeout key is absent; passed unchanged to the ANRWatchDog constructor, whose
	 * timeout is in milliseconds.
	 */
	public static final int DEFAULT_ANR_TIMEOUT = 5000;
	
	/**
	 * Stays null when the watchdog is disabled or ACRA was not initialised.
	 */
	ANRWatchDog mANRWatchDog = null; 
	
	@Override
	public void onCreate(){
		super.onCreate();
		
		if( isWatchDogEnabled( this )){
			// This relies on attachBaseContext having run first; a disabled flag or a
			// configuration error there leaves ACRA uninitialised, which keeps the watchdog off.
			if (ACRA.isInitialised()) {
				Log.i(LOG_TAG, "WatchDog is enabled!!!");
	        	mANRWatchDog = new ANRWatchDog( getANRTimeout( this ) );
	        	
	        	if( isReportMainThreadOnly( this ) ){
	        		mANRWatchDog.setReportMainThreadOnly();
	        	}
	        	
	        	mANRWatchDog.setIgnoreDebugger( isIgnoreDebugger(this) );
	        	
	        	// The listener never returns normally: a serialization failure becomes a
	        	// RuntimeException, otherwise the ANRError itself is thrown.
	        	mANRWatchDog.setANRListener(new ANRWatchDog.ANRListener() {

	        	    @Override
	        	    public void onAppNotResponding(ANRError error) {
	        	        
	        	        Log.e(LOG_TAG, "WatchDog Detected Application Not Responding!");
	        	        
	        	        // make sure the error can be serialized, then rethrow it to crash the app
	        	        try {
	        	            // The bytes go to a throwaway buffer; only whether writeObject
	        	            // succeeds matters.
	        	            ObjectOutputStream o = new ObjectOutputStream(
	        	                                 new ByteArrayOutputStream());
	        	            o.writeObject(error);
	        	        } catch(IOException e) {
	        	            throw new RuntimeException(e);
	        	        }
	        	        Log.i(LOG_TAG, "WatchDog Error was successfully serialized");

	        	        throw error;        
	        	    }
	        	});

	        	mANRWatchDog.start();
				
			}else{
				Log.w(LOG_TAG, "WatchDog is disabled, because ACRA was not be initialized.");
			}
        }else{
        	Log.i(LOG_TAG, "WatchDog is disabled!!!");
        }
	}
	
	@Override
	protected void attachBaseContext(Context base){
	    super.attachBaseContext(base);
	    
	    // super.attachBaseContext must come first, because the meta-data lookups call
	    // getPackageManager and getPackageName on this context.
	    boolean isEnabled = isACRAEnabled(this); 
	    
	    try {  
	    	if( isEnabled ){
	    		// getFormUri returns null when the key is missing or empty, and that null is
	    		// passed to the builder as is.
	    		ConfigurationBuilder cb = new ConfigurationBuilder( this )
    			.setBuildConfigClass(BuildConfig.class)
    			.setFormUri( getFormUri(this) )
    			.setReportType(HttpSender.Type.JSON);

	    		String[] additionalPrefs = getACRAAdditionalPrefs(this);
	    		// Example: with "a,b" and player prefs on, the list becomes a, b and the package
	    		// name. An empty or missing value reaches the else branch, because getMetaString
	    		// then returns null.
	    		if( additionalPrefs != null && additionalPrefs.length > 0 ){
	    			
	    			// add package name if report player prefs is enabled
	    			if( isReportPlayerPrefs(this) ){
	    				// The array is grown by one slot so the package name can go last, after
	    				// the copied entries.
	    				String[] newAdditionalPrefs = new String[additionalPrefs.length + 1];
	    				int index;
	    				for( index=0; index<additionalPrefs.length;index++ ){
	    					newAdditionalPrefs[index] = additionalPrefs[index];
	    				}
	    				newAdditionalPrefs[additionalPrefs.length] = getPackageName();
	    				
	    				additionalPrefs = newAdditionalPrefs;
	    			}
	    			
	    			StringBuilder logMsg = new StringBuilder();
	    			logMsg.append("setAdditionalSharedPreferences : ");
	    			
	    			for( int i=0; i<additionalPrefs.length; i++ ){
	    				if( i > 0 ){
	    					logMsg.append(", ");
	    				}
	    				logMsg.append( additionalPrefs[i] );
	    			}
	    			
	    			Log.d(LOG_TAG, logMsg.toString() );
	    			
	    			cb.setAdditionalSharedPreferences( additionalPrefs );
	    		}else{
	    			// With no extra list configured, only the package-named preferences file is
	    			// added, and only when player-prefs reporting is on.
	    			if( isReportPlayerPrefs(this) ){
	    				cb.setAdditionalSharedPreferences( getPackageName() );
	    				Log.d(LOG_TAG, "setAdditionalSharedPreferences : " + getPackageName() );
	    			}
	    		}
	    		
	    		ACRAConfiguration config = cb.build();
	    		
	    		ACRA.init(this, config); 
	        }
	            
	    } catch (ACRAConfigurationException e) {  
	        e.printStackTrace();
	        Log.w(LOG_TAG, "ACRA Config Error : " + e.getMessage() );
	    }  
	}
	
	private static boolean isACRAEnabled( Context context ){
		return Utils.getMetaBool(context, ACRA_ENABLED, false);
	}
	
	private static String getFormUri(Context context){
		return Utils.getMetaString(context, ACRA_FORM_URI );
	}
	
	/**
	 * Returns null when the value is absent or empty. A limit of -1 keeps trailing empty items and
	 * spaces are not trimmed, so "a,,b," yields "a", "", "b", "".
	 */
	private static String[] getACRAAdditionalPrefs(Context context){
		String[] ret = null;
		
		String acra_prefs = Utils.getMetaString(context, ACRA_ADDITIONAL_PREF);
		
		if( acra_prefs != null ){
			ret = acra_prefs.split(",", -1);
		}
		
		return ret;
	}
	
	/**
	 * whether if report player prefs automatically or not
	 * @return
	 * true : Player Prefs will be reported by ACRA
	 * false : Custom Shared Prefs will be reported by ACRA
	 */
	private static boolean isReportPlayerPrefs(Context context){
		return Utils.getMetaBool(context, ACRA_REPORT_PLAYER_PREFS, false);
	}
	
	private static boolean isWatchDogEnabled(Context context){
		return Utils.getMetaBool(context, WATCH_DOG_ENABLED, false);
	}
	
	/**
	 * getMetaInt falls back to DEFAULT_ANR_TIMEOUT when the key is absent or the lookup fails.
	 */
	private static int getANRTimeout( Context context ){
		return Utils.getMetaInt(context, WATCH_DOG_ANR_TIMEOUT, DEFAULT_ANR_TIMEOUT);
	}
	
	private static boolean isIgnoreDebugger(Context context){
		return Utils.getMetaBool(context, WATCH_DOG_IGNORE_DEBUGGER, false);
	}
	
	private static boolean isReportMainThreadOnly(Context context){
		return Utils.getMetaBool(context, WATCH_DOG_REPORT_MAIN_THREAD_ONLY, false);
	}
}
