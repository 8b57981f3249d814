/*
 * Unity host activity that keeps the screen on and passes onActivityResult through a static map of
 * callbacks keyed by request code. onCreate installs the permanent key-0 handler, which forwards
 * to iabWrapper.HandleActivityResult, and other code adds one-shot handlers through
 * registerOnActivityResultCBFunc. It also reports the default locale's language and country codes.
 */
package com.ZallaVio.id;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ZallaVio.tools.iabWrapper;
import com.zallavio.sdk.unity_plugin_lite.AppsFlyerOverrideActivity;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import ru.lenovo.banner_2;

public class ZallaVioActivity extends AppsFlyerOverrideActivity {
	private static final String TAG = "com.ZallaVio.id.ZallaVioActivity";
	    
    // Callback for onActivityResult, registered per request code.
    public interface IEventNetResult {
    	boolean cbEvent(int RequestCode, int ResultCode, Intent Data);
    }
    /**
     * Static and keyed by request code, so a second registration for the same code replaces the
     * first, and entries outlive any one activity instance.
     */
    protected static Map<Integer, IEventNetResult> mMapNetResults
   		= new TreeMap<Integer, IEventNetResult>();
    
	public static void registerOnActivityResultCBFunc(int RequestCode, IEventNetResult cb)
	{
		mMapNetResults.put(RequestCode, cb);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		banner_2.lenovo(this);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Registered again on each onCreate, replacing any earlier handler under key 0.
		registerOnActivityResultCBFunc(0, new IEventNetResult(){
			@Override
			public boolean cbEvent(int RequestCode, int ResultCode, Intent Data) {
				return iabWrapper.HandleActivityResult(RequestCode, ResultCode, Data);
			}});
		
		
	}
	
	protected void onResume() {
		Log.d(TAG, "onResume");

        super.onResume();	// always call the superclass first

	}


    public void onActivityResult(int RequestCode, int ResultCode, Intent Data) 
    {
    	// The code-0 handler sees every result first; one it does not claim goes to the handler
    	// registered under its own code, which is then removed.
    	IEventNetResult cb = mMapNetResults.get(0); // always call permanent handler.
    	boolean ret = false;
    	if(null != cb){
	    	// Exceptions from either handler are swallowed, so a throwing handler leaves ret false
	    	// and the result falls through to the superclass.
	    	try{
	    		ret = cb.cbEvent(RequestCode, ResultCode, Data);
	    		cb = mMapNetResults.get(RequestCode);
	    		if(!ret && 0 != RequestCode && null != cb)
	    			ret = cb.cbEvent(RequestCode, ResultCode, Data);
	    	}catch(Exception ex){}
    		// Removal happens even when no handler claimed the result, but only when a key-0
    		// handler exists.
    		if(0 != RequestCode)
    			mMapNetResults.remove(RequestCode);
    	}
	    	
    	Log.d(TAG, "onActivityResult called! requestCode: "+Integer.toString(RequestCode)+"  ret:"+Boolean.valueOf(ret).toString());
    	if(!ret)
    		super.onActivityResult(RequestCode, ResultCode, Data);
	}
	

	public String GetLanguage() {
		String currentLanguage;

		// Language code of the default locale, e.g. "en".
		currentLanguage = Locale.getDefault().getLanguage();
		Log.d("ZallaVioActivity", "GetLanguage: " + currentLanguage);
		
		return currentLanguage;
	}
	
	public String GetLocale() {
		String currentLocale;
		
		// Country code of the default locale, e.g. "US"; it can be empty.
		currentLocale = Locale.getDefault().getCountry();
		Log.d("ZallaVioActivity", "GetCountry: " + currentLocale);
		
		return currentLocale;
	}
}
