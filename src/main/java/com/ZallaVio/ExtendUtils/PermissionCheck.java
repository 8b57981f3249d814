/*
 * Reports Android runtime permission state and app installation to a Unity object through
 * UnitySendMessage. SetRequestCallBack stores the target object and method name that every later
 * callback uses, so it has to be called first. Each reply is a string "code|result", where the
 * code tells which call answered: 0 for setup, 1 for OnCheck, 2 for OnCall and 99 for OnCheckapk.
 */
package com.ZallaVio.ExtendUtils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PermissionCheck {

	final private int REQUEST_CODE_ASK_PERMISSIONS = 123;
	private static final String TAG = "com.ZallaVio.permissionchecker";

	Context _context;
	String _caller;
	String _func;
	
	
	//檢查指定的 APP 是否已安裝
	private boolean appInstalledOrNot(String uri) 
	{ 
		//獲取PackageManager
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager(); 
		
	    
	    // getPackageInfo throws NameNotFoundException when the package is not installed, so
	    // catching that exception is how a "not installed" answer is produced.
	    try 
	    { 
	    	//獲取PackageInfo，找不到時丟出例外
	    	pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES); 
	    	
	    } 
	    catch (PackageManager.NameNotFoundException e) 
	    { 
	    	return false; 
	    } 
	    
	    return true; 
	}

	public PermissionCheck() {
		
	}
	
	public void OnCall(String permission) {

		// Runtime permissions exist only from API 23; on older devices permissions are granted at
		// install, so this branch reports true.
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity,
					permission) != PackageManager.PERMISSION_GRANTED) {
				
				Log.d(TAG, "CallPermission" + permission);

				// requestPermissions returns before the user answers, so the "2|false" sent next
				// reports the state at request time, not the user's choice.
				ActivityCompat.requestPermissions(
						UnityPlayer.currentActivity, new String[] {permission},
						REQUEST_CODE_ASK_PERMISSIONS);
				
				// call back fail;
				UnityPlayer.UnitySendMessage(_caller, _func, "2|false");
				
			} else {
				Log.d(TAG, "checkSelfPermission" + permission + " granted ");
				// call back ok !
				UnityPlayer.UnitySendMessage(_caller, _func, "2|true");

			}
		} else {
			Log.d(TAG,
					"checkSelfPermission SDK to old to get requestPermission need upper than 23 ");
			// call back ok !
			UnityPlayer.UnitySendMessage(_caller, _func, "2|true");
		}
	}

	public void OnCheck(String permission) {

		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity,
					permission) != PackageManager.PERMISSION_GRANTED) {
				
				Log.d(TAG, "Check Fail" + permission);
				
				// call back fail;
				UnityPlayer.UnitySendMessage(_caller, _func, "1|false");
			} else {
				// call back ok !
				UnityPlayer.UnitySendMessage(_caller, _func, "1|true");
			}
		} else {
			Log.d(TAG,
					"checkSelfPermission SDK to old to get requestPermission need upper than 23 ");
			// call back ok !
			UnityPlayer.UnitySendMessage(_caller, _func, "1|true");
		}

	}

	public void OnCheckapk(String packeageName) {
		// 取回apk是否存在
		boolean isMessengerInstalled = appInstalledOrNot(packeageName);

		Log.d(TAG, "OnCheckapk => " + packeageName + " result = "
		                + String.valueOf(isMessengerInstalled));
		
		// call back!
		UnityPlayer.UnitySendMessage(_caller, _func, "99|"+String.valueOf(isMessengerInstalled));

	}

	/**
	 * Also sends "0|true|..." at once, so the Unity side can confirm that the callback target
	 * receives messages.
	 */
	public void SetRequestCallBack(String caller, String func) {
		_caller = caller;
		_func = func;

		Log.d(TAG, "Set "+ " Object = " + caller + " function = " + func);
		
		UnityPlayer.UnitySendMessage(_caller, _func, "0|true|RequestCallBack OK");

	}

}
