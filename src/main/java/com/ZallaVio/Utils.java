/*
 * Reads typed values from this package's application meta-data through PackageManager with
 * GET_META_DATA. Each call fetches ApplicationInfo again. Any exception is printed and swallowed,
 * so a caller gets null or its own default instead of an error.
 */
package com.Zallavio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class Utils {
	public static final String LOG_TAG = Utils.class.getSimpleName();
	
	public static String getMetaString( Context context, String name){
		String ret = null;
    	try {
    		ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    		// metaData is null when the application declares no meta-data. The resulting
    		// NullPointerException lands in the generic catch, and the method returns null.
    		String tmp = app.metaData.getString(name);
    		// An empty string is treated the same as a missing key, so callers never receive "".
    		if( tmp != null && !tmp.isEmpty() ){
    			ret = tmp;
    			Log.d(LOG_TAG, name + " : " + ret);
    		}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
    	
    	return ret;
	}
	
	public static int getMetaInt( Context context, String name, int defVal ){
		int ret = defVal;
		
    	try {
    		ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    		// Bundle.getInt returns defVal when the key is missing or holds a non-int value. The
    		// value is logged even when it is the default.
    		ret = app.metaData.getInt(name, defVal);
			Log.d(LOG_TAG, name + " : " + ret);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
    	
    	return ret;
	}
	
	public static boolean getMetaBool( Context context, String name, boolean defVal ){
    	boolean ret = defVal;
    	try {
    		ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    		// As with getMetaInt, a missing key, a non-boolean value or a null metaData bundle
    		// leaves defVal in place.
    		ret = app.metaData.getBoolean(name, defVal);
			Log.d(LOG_TAG, name + " : " + ret);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e ){
			e.printStackTrace();
		}
    	
    	return ret;
	}
}
