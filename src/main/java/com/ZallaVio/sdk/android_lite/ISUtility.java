/*
 * Stores the SDK's user, game and server settings in the app's default SharedPreferences and turns
 * them into query strings for pages opened in a browser. Only one instance exists: the Activity
 * given to the first getIntance call becomes the static curActivity, and every read, write and
 * page launch goes through it. Most save methods write one key and commit it synchronously. The
 * open methods read those keys back, and openReportPage opens its page only after every required
 * key has been saved. saveGameUid also notifies the Unity callback and starts push registration.
 */
package com.zallavio.sdk.android_lite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 提供SDK相关资讯使用 <br>
 */
public class ISUtility {
	/**
	 * Used as the log tag by Log, which writes only while debug is enabled.
	 */
	private static final String TAG = ISUtility.class.getSimpleName();
	/**
	 * Created on the first getIntance call and then reused.
	 */
	private static ISUtility instance = null;
	/**
	 * Set by the constructor; preference access and startActivity all depend on it being non-null.
	 */
	public static Activity curActivity;
	/**
	 * Assigned by saveShareCallback; saveGameUid calls it whenever Constants.UnityLock is false.
	 */
	public static ISFBShareCallback isfbShareCallback;
	// sdk version
	private static final String SDKVERSION = "1.2.2";
	
	/**
	 * Gates Log; EnableDebug turns it on and no method here turns it off.
	 */
	boolean mEnableDebug = false;
	
	private ISUtility(Activity act){
		curActivity = act;
	}

	/**
	 * A stored "locale" preference wins over the device configuration's locale string. The value
	 * is appended as is, without URL encoding.
	 */
	private String buildLocalParam(){
		Configuration app_config = curActivity.getResources().getConfiguration();

		SharedPreferences _spRec = PreferenceManager.getDefaultSharedPreferences(curActivity);
		String locale = _spRec.getString("locale", app_config.locale.toString());
		return "locale=" + locale;
	}
	
	/**
	 * For example, client_id "abc" and type "news" give "client_id=abc&type=news&global=1"; an
	 * unsaved client id leaves "client_id=" empty.
	 */
	private String buildParams(String type){
		SharedPreferences _spRec = PreferenceManager.getDefaultSharedPreferences(curActivity);
		String client_id = _spRec.getString("client_id", "");
		return "client_id=" + client_id + "&type=" + type + "&global=1";
	}
	
	private String buildReportParams(String note){
		SharedPreferences _spRec = PreferenceManager.getDefaultSharedPreferences(curActivity);
		String client_id = _spRec.getString("client_id", "");
		String is_game_uid = _spRec.getString("is_game_uid", "");
		String game_uid = _spRec.getString("game_uid", "");
		// Seconds, not milliseconds: the integer division drops the last three digits, and the
		// same string is sent as ts so the receiver can recompute the hash.
		String timestamp = String.valueOf(System.currentTimeMillis()/1000);
		// Hashes the raw values joined with no separator, before any URL encoding, so the receiver
		// must join them in the same order: client_id, is_game_uid, game_uid, ts.
		String hash = md5(client_id+is_game_uid+game_uid+timestamp);
		
		Configuration app_config = curActivity.getResources().getConfiguration();
		
		// Each value is URL-encoded, so spaces, '&' or '%' in it stay inside its own parameter.
		return "sdk=1" + 
			"&sdk_version=" + SDKVERSION +
			"&game_version=" + Uri.encode(_spRec.getString("game_version", "")) +
			"&game_build=" + Uri.encode(_spRec.getString("game_build", "")) +
			"&client_id=" + Uri.encode(client_id) + 
			"&uid=" + Uri.encode(is_game_uid) +
			"&login_platform=" + Uri.encode(_spRec.getString("login_platform", "")) +
			"&login_uid=" + Uri.encode(_spRec.getString("login_uid", "")) +
			"&game_uid=" + Uri.encode(game_uid) +
			"&nickname=" + Uri.encode(_spRec.getString("nickname", "")) +
			"&area_id=" + Uri.encode(_spRec.getString("area_id", "")) +
			"&area_name=" + Uri.encode(_spRec.getString("area_name", "")) +
			"&server_id=" + Uri.encode(_spRec.getString("server_id", "")) +
			"&server_name=" + Uri.encode(_spRec.getString("server_name", "")) +
			"&locale=" + Uri.encode(_spRec.getString("locale", app_config.locale.toString())) +
			"&device=" + Uri.encode(getDevice()) +
			"&platform=" + "Android" +
			"&system_version=" + Uri.encode(Build.VERSION.RELEASE) +
			"&ts=" + timestamp +
			"&hash=" + hash +
			"&note=" + Uri.encode(note);
	}
	
	/**
	 * Returns false only for null or an empty String. Whitespace strings and other objects count
	 * as present, and so does the "nonlogin" marker.
	 */
	private boolean checkValue(Object val){
		if(val==null || (val instanceof String && val.equals(""))) return false;
		
		return true;
	}
	
	/**
	 * Builds a comma-joined string such as "Android,<model>,<product>,<release>,<api level>".
	 * Commas inside the model are not escaped; callers encode the whole string.
	 */
	private String getDevice(){
		StringBuilder sb = new StringBuilder();

		sb.append("Android,");
		sb.append(Build.MODEL); sb.append(",");
		sb.append(Build.PRODUCT); sb.append(",");
		sb.append(Build.VERSION.RELEASE); sb.append(",");
		sb.append(Build.VERSION.SDK_INT);

		return sb.toString();
	}

	/**
	 * The argument matters only on the first call. Later calls return the existing instance and
	 * ignore act, so curActivity keeps the first Activity.
	 */
	public static ISUtility getIntance(Activity act) {
		if (instance == null) {
			instance = new ISUtility(act);
		}
		return instance;
	}
	
	/**
	 * Returns 32 lowercase hex characters for the UTF-8 bytes of in.
	 */
	private String md5(String in) {
		MessageDigest digest;
		try {
			// Missing MD5 or UTF-8 support is turned into an unchecked exception, so callers get
			// no checked error to handle.
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(in.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		byte[] bytes = digest.digest();
		int len = bytes.length;
		StringBuilder sb = new StringBuilder(len << 1);
		for (int i = 0; i < len; ++i) {
			// Masking with 0xff maps a negative byte such as -1 to 255, giving "ff". Bytes below
			// 16 get a leading zero: 0x0a would print as "a", so it becomes "0a" and each byte
			// always takes two characters.
			if ((bytes[i] & 0xff) < 0x10)
				sb.append("0");
			sb.append(Integer.toHexString(bytes[i] & 0xff));
		}
		return sb.toString();
	}
	
	/**
	 * Opens url with whichever app handles browsable ACTION_VIEW intents. If no app does,
	 * startActivity throws ActivityNotFoundException.
	 */
	private void showPage(String url){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		
		Uri u = Uri.parse(url);
		Log("Intent URL: " + u.toString());
		
		intent.setData(u);

		curActivity.startActivity(intent);
	}

	public void EnableDebug() {
		mEnableDebug = true;
	}
	
	/**
	 * Only writes a log line, and only when debug is on.
	 */
	void Init() {
		Log("Init");
	}
	
	void Log(String message) {
		if (mEnableDebug) {
			Log.d(TAG, message);
		}
	}
	
	/**
	 * Returns "" when no uid was saved and "nonlogin" after saveGameUid has reset a previous uid.
	 */
	public String getGameUid() {
		SharedPreferences _spRec = PreferenceManager.getDefaultSharedPreferences(curActivity);
		return _spRec.getString("game_uid", "");
	}
	
	/**
	 * 回传SDK版本<br>
	 * 
	 */
	public String getSKDVer(){
		return SDKVERSION;
	}
	
	/**
	 * 开启SDK活动页面<br>
	 * 
	 * @param activity_entry_url 为客户指定活动页面
	 */
	public void openActivityPage(String activity_entry_url) {
		if(activity_entry_url==null || activity_entry_url.equals("")) activity_entry_url = "https://www.gameportal.example/api-SdkRedirect.html";
		// For example, "…?locale=en_US&client_id=abc&type=activity&global=1". Locale comes first,
		// then the client parameters.
		String url = activity_entry_url + "?"
				+ buildLocalParam()
				+ "&" + buildParams("activity");
		
		showPage(url);
	}
	
	/**
	 * 开启SDK新闻页面<br>
	 * 
	 * @param news_entry_url 为客户指定新闻页面
	 */
	public void openNewsPage(String news_entry_url){
		if(news_entry_url==null || news_entry_url.equals("")) news_entry_url = "https://www.gameportal.example/api-SdkRedirect.html";
		String url = news_entry_url + "?"
				+ buildLocalParam()
				+ "&" + buildParams("news");
		
		showPage(url);
	}
	
	/**
	 * 开启SDK问题回报页面<br>
	 * 
	 * @param report_entry_url 为客户指定问题回报页面
	 * @param note 问题回报说明
	 */
	public void openReportPage(String report_entry_url, String note){
		if(report_entry_url==null || report_entry_url.equals("")) report_entry_url = "https://www.gameportal.example/mobile-servicereport.html";
		SharedPreferences _spRec = PreferenceManager.getDefaultSharedPreferences(curActivity);
		// All eight keys must be non-empty, or the method returns without opening anything or
		// reporting why. The note, is_game_uid and the login keys are not checked.
		if(checkValue(_spRec.getString("game_version", ""))&&checkValue(_spRec.getString("client_id", ""))
				&&checkValue(_spRec.getString("game_uid", ""))&&checkValue(_spRec.getString("nickname", ""))
				&&checkValue(_spRec.getString("area_id", ""))&&checkValue(_spRec.getString("area_name", ""))
				&&checkValue(_spRec.getString("server_id", ""))&&checkValue(_spRec.getString("server_name", ""))){
			String url = report_entry_url + "?"
					+ buildReportParams(note);
			
			showPage(url);
		}
	}
	
	/**
	 * 设定区域 ID<br>
	 * 
	 * @param area_id 区域ID
	 */
	public void saveAreaID(String area_id){
		// Each setter like this one commits synchronously and ignores commit's boolean result, so
		// a failed write goes unnoticed.
		SharedPreferences.Editor _editor = PreferenceManager.getDefaultSharedPreferences(curActivity).edit();
		_editor.putString("area_id", area_id);
		_editor.commit();
	}
	
	/**
	 * 设定区域名称<br>
	 * 
	 * @param area_name 区域名称
	 */
	public void saveAreaName(String area_name){
		SharedPreferences.Editor _editor = PreferenceManager.getDefaultSharedPreferences(curActivity).edit();
		_editor.putString("area_name", area_name);
		_editor.commit();
	}
	
	/**
	 * 设定 Client ID<br>
	 * 
	 * @param client_id Client ID
	 */
	public void saveClientId(String client_id){
		SharedPreferences.Editor _editor = PreferenceManager.getDefaultSharedPreferences(curActivity).edit();
		_editor.putString("client_id", client_id);
		_editor.commit();
	}
	
	/**
	 * 设定游戏 build 码 字串
	 * 
	 * @param game_build 游戏 build 码 字串
	 */
	public void saveGameBuild(String game_build){
		SharedPreferences.Editor _editor = PreferenceManager.getDefaultSharedPreferences(curActivity).edit();
		_editor.putString("game_build", game_build);
		_editor.commit();
	}
	
	/**
	 * uid must not be null, because uid.equals would throw.
	 */
	public void saveGameUid(String uid) {
		boolean changeUid = false;
		SharedPreferences _spRec = PreferenceManager.getDefaultSharedPreferences(curActivity);
		SharedPreferences.Editor _editor = _spRec.edit();
		// Read before the reset below so that changeUid compares against the real previous uid
		// rather than "nonlogin".
		String oldUid = getGameUid();
		//如果之前的 gameuid不為空，先重設為 nonlogin
		if(checkValue(oldUid)){
			_editor.putString("game_uid", "nonlogin");
			_editor.commit();
		}
		
		if(uid.equals("nonlogin")){
			Log.i("saveGameUid", "uid= nonlogin " +" 使用者未登入ID");
			if(!Constants.UnityLock)isfbShareCallback.callbackUnity("uid= nonlogin  使用者未登入ID");
		}
		else{
			if(!Constants.UnityLock)isfbShareCallback.callbackUnity("SDK Start saveGameUid");
			// Saving the same uid again still registers, but with changeUid false.
			if(!uid.equals(oldUid)) changeUid = true;
			Log.i("game_uid old" , oldUid);
			_editor.putString("game_uid", uid);
			_editor.commit();
			Log.i("game_uid new" ,uid);
			ISGCMRegistration gcm = new ISGCMRegistration(curActivity);
			gcm.Register("YOUR_GCM_PROJECT_NUMBER", changeUid);
		}
	}
	
	/**
	 * 设定游戏版本号<br>
	 * 
	 * @param game_version 游戏版本号
	 */
	public void saveGameVersion(String game_version){
		SharedPreferences.Editor _editor = PreferenceManager.getDefaultSharedPreferences(curActivity).edit();
		_editor.putString("game_version", game_version);
		_editor.commit();
	}

	/**
	 * 设定 is game uid ID
	 * 
	 * @param isgame_uid userid id
	 */
	public void saveISGameUid(String isgame_uid){
		SharedPreferences.Editor _editor = PreferenceManager.getDefaultSharedPreferences(curActivity).edit();
		_editor.putString("is_game_uid", isgame_uid);
		_editor.commit();
	}
	
	/**
	 * 设定 登入 platform
	 * 
	 * @param platform 使用者登入的 平台 , Facebook .Google .
	 */
	public void saveLoginPlatform(String platform){
		SharedPreferences.Editor _editor = PreferenceManager.getDefaultSharedPreferences(curActivity).edit();
		_editor.putString("login_platform", platform);
		_editor.commit();
	}
	
	/**
	 * 设定 登入 uid
	 * 
	 * @param uid 使用者在平台上的 ID.
	 */
	public void saveLoginUid(String uid){
		SharedPreferences.Editor _editor = PreferenceManager.getDefaultSharedPreferences(curActivity).edit();
		_editor.putString("login_uid", uid);
		_editor.commit();
	}
	
	/**
	 * 设定 使用者 nickname
	 * 
	 * @param nickname 对应使用者 User ID 的名称.
	 */
	public void saveNickname(String nickname){
		SharedPreferences.Editor _editor = PreferenceManager.getDefaultSharedPreferences(curActivity).edit();
		_editor.putString("nickname", nickname);
		_editor.commit();
	}
	
	/**
	 * 设定 服务器ID
	 * 
	 * @param server_id 服务器ID
	 */
	public void saveServerID(String server_id){
		SharedPreferences.Editor _editor = PreferenceManager.getDefaultSharedPreferences(curActivity).edit();
		_editor.putString("server_id", server_id);
		_editor.commit();
	}
	
	/**
	 * 设定服务器名称<br>
	 * 
	 * @param server_name 服务器名称
	 */
	public void saveServerName(String server_name){
		SharedPreferences.Editor _editor = PreferenceManager.getDefaultSharedPreferences(curActivity).edit();
		_editor.putString("server_name", server_name);
		_editor.commit();
	}
	
	/**
	 * 设定FACEBOOK分享返回函式<br>
	 * 
	 * @param callback 接收FACEBOOK分享回调的物件<br>
	 */
	public void saveShareCallback(ISFBShareCallback callback){
		isfbShareCallback = callback;
		// Clearing the lock is what lets saveGameUid start calling this callback.
		Constants.UnityLock = false;
	}
	
	/**
	 * 设定语系<br>
	 * 
	 * @param lang 语系
	 */
	public void setLocale(String lang){
		// Overrides the configuration locale in both the page and report query strings.
		SharedPreferences.Editor _editor = PreferenceManager.getDefaultSharedPreferences(curActivity).edit();
		_editor.putString("locale", lang);
		_editor.commit();
	}
}
