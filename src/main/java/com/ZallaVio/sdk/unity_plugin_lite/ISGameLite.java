/*
 * Lets Unity scripts store player and session values, run ISFB login, share and friend-list
 * requests, send ISAF and ISGA events, and open ISUtility pages. Numeric arguments and JSON array
 * text are converted on the calling thread before each call is posted: 0 becomes null, and the
 * text becomes a list of strings. Results return to Unity through UnitySendMessage, aimed at the
 * GameObject named in _caller, with a fixed method name for each outcome. SetRequestCallback
 * should run before any share-type request and before saveGameUid, because it creates the static
 * callback those calls pass on.
 */
package com.zallavio.sdk.unity_plugin_lite;

import android.util.Log;

import com.zallavio.sdk.android_lite.ISAF;
import com.zallavio.sdk.android_lite.ISFB;
import com.zallavio.sdk.android_lite.ISFBLoginCallback;
import com.zallavio.sdk.android_lite.ISFBLogoutCallback;
import com.zallavio.sdk.android_lite.ISFBShareCallback;
import com.zallavio.sdk.android_lite.ISGA;
import com.zallavio.sdk.android_lite.ISUtility;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Bridge called from Unity scripts into the Android SDK. Most methods post the SDK call to the UI
 * thread, so the call returns before the work runs and any exception surfaces on the UI thread
 * instead of in the caller.
 */
public class ISGameLite {
    /**
     * Log tag. The callback logs below call android.util.Log with this tag directly, so they print
     * even while mEnableDebug is false.
     */
    static final String TAG = ISGameLite.class.getSimpleName();

    private static final String SDKPLUGINVERSION = "1.2.0";
    /**
     * Static, so every ISGameLite instance shares one callback object. It stays null until
     * SetRequestCallback creates it, and it is created only once.
     */
    private static ISFBShareCallback s_isfbShareCallback;
    /**
     * Name of the Unity GameObject that receives UnitySendMessage calls, and null until
     * SetRequestCallback assigns it. Callbacks read it when they fire, not when the request is
     * made, so a later SetRequestCallback redirects results that are still pending.
     */
    String _caller;
    /**
     * Output through Log(String) is off by default. EnableDebug turns it on, and nothing here
     * turns it back off.
     */
    boolean mEnableDebug = false;

    public ISGameLite() {}

    void EnableDebug() {
        mEnableDebug = true;
    }

    void Log(String s) {
        if (mEnableDebug) {
            android.util.Log.d(TAG, s);
        }
    }

    /**
     * Turns JSON array text into a list holding each element's toString(); for example ["a",7]
     * gives "a" and "7". Null, empty or malformed text yields an empty list, and malformed text
     * also prints the stack trace, so callers always get a non-null list.
     */
    private ArrayList<String> JSONArrayStringToArrayList(String s) {
        ArrayList<String> rt = new ArrayList<String>();
        try {
            if (checkValue(s)) {
                JSONArray ja = new JSONArray(s);
                if (checkValue(ja) && (ja.length() > 0)) {
                    for (int i = 0; i < ja.length(); i++) {
                        rt.add(i, ja.get(i).toString());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rt;
    }

    /**
     * Treats null, the empty string and Long 0 as absent. Any other object counts as present,
     * including an Integer 0 or a blank string such as " ".
     */
    private boolean checkValue(Object o) {
        if ((o != null) && (!((o instanceof String) && o.equals(""))) && (!((o instanceof Long) && o.equals(0L)))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Boxes a primitive from Unity and maps 0 to null, so the SDK receives no value instead of
     * zero. For example, longToLong(0) returns null and longToLong(30) returns 30L.
     */
    private Long longToLong(long l) {
        Long ll = Long.valueOf(l);
        if (!checkValue(ll)) {
            ll = null;
        }

        return ll;
    }

    void init() {}

    /**
     * Each save method below hands one string to ISUtility on the UI thread. When called from a
     * thread other than the UI thread, the tasks are queued there and run in the order Unity
     * called them.
     */
    void saveISgameUid(String isGameUid) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISUtility.getIntance(UnityPlayer.currentActivity).saveISGameUid(isGameUid);
            }
        });
    }

    void saveLoginPlatform(String platform) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISUtility.getIntance(UnityPlayer.currentActivity).saveLoginPlatform(platform);
            }
        });
    }

    void saveGameUid(String gameUid) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Also stores the shared callback with ISUtility. The static field is read when
                // the task runs, so it is still null unless SetRequestCallback has already run.
                ISUtility.getIntance(UnityPlayer.currentActivity).saveShareCallback(s_isfbShareCallback);
                ISUtility.getIntance(UnityPlayer.currentActivity).saveGameUid(gameUid);
            }
        });
    }

    void saveLoginUid(String loginUid) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISUtility.getIntance(UnityPlayer.currentActivity).saveLoginUid(loginUid);
            }
        });
    }

    void saveClientId(String clientId) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISUtility.getIntance(UnityPlayer.currentActivity).saveClientId(clientId);
            }
        });
    }

    void saveNickname(String nickname) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISUtility.getIntance(UnityPlayer.currentActivity).saveNickname(nickname);
            }
        });
    }

    void saveAreaName(String aname) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISUtility.getIntance(UnityPlayer.currentActivity).saveAreaName(aname);
            }
        });
    }

    void saveAreaId(String aid) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISUtility.getIntance(UnityPlayer.currentActivity).saveAreaID(aid);
            }
        });
    }

    void saveServerName(String sname) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISUtility.getIntance(UnityPlayer.currentActivity).saveServerName(sname);
            }
        });
    }

    void saveServerId(String sid) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISUtility.getIntance(UnityPlayer.currentActivity).saveServerID(sid);
            }
        });
    }

    void saveLocale(String locale) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISUtility.getIntance(UnityPlayer.currentActivity).setLocale(locale);
            }
        });
    }

    void saveGameVersion(String version) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISUtility.getIntance(UnityPlayer.currentActivity).saveGameVersion(version);
            }
        });
    }

    void saveGameBuild(String build) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISUtility.getIntance(UnityPlayer.currentActivity).saveGameBuild(build);
            }
        });
    }

    /**
     * Results arrive on _caller as ISFBLoginSuccess with the SDK's string, ISFBLoginError with the
     * error text, or ISFBLoginCancel. Login does not depend on s_isfbShareCallback, but _caller
     * must already be set for these messages to have a target.
     */
    void FB_Login() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISFB.getInstance(UnityPlayer.currentActivity).Login(new ISFBLoginCallback() {
                    @Override
                    public void onSuccess(String s) {
                        Log.d(TAG, "FB_Login Success");
                        UnityPlayer.UnitySendMessage(_caller, "ISFBLoginSuccess", s);
                    }

                    @Override
                    public void onError(String s) {
                        Log.d(TAG, "FB_Login Error Message: " + s);
                        UnityPlayer.UnitySendMessage(_caller, "ISFBLoginError", s);
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "FB_Login Cancel");
                        // A cancel carries no data, so an empty string fills the message argument.
                        UnityPlayer.UnitySendMessage(_caller, "ISFBLoginCancel", "");
                    }
                });
            }

        });
    }

    /**
     * Reports ISFBLogoutSuccess or ISFBLogoutError to _caller; logout has no cancel outcome.
     */
    void FB_Logout() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISFB.getInstance(UnityPlayer.currentActivity).Logout(new ISFBLogoutCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "FB_Logout Success");
                        UnityPlayer.UnitySendMessage(_caller, "ISFBLogoutSuccess", "");
                    }

                    @Override
                    public void onError(String s) {
                        Log.d(TAG, "FB_Logout Error Message: " + s);
                        UnityPlayer.UnitySendMessage(_caller, "ISFBLogoutError", s);
                    }
                });
            }
        });
    }

    /**
     * user_ids is JSON array text and is parsed before posting. The outcome reaches Unity through
     * the s_isfbShareCallback methods set up in SetRequestCallback, and that field is read when
     * the task runs.
     */
    void FB_SendStory(String message, String objectId, String actionType, String user_ids) {
        final ArrayList<String> useridlist = JSONArrayStringToArrayList(user_ids);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISFB.getInstance(UnityPlayer.currentActivity).sendStory(
                    s_isfbShareCallback, message, objectId, actionType, useridlist);
            }
        });
    }

    /**
     * token carries the JSON array of ids, and a maxUseriter of 0 becomes a null limit.
     */
    void FB_SendInvite(String message, String token, boolean inviteAll, long maxUseriter) {
        final ArrayList<String> useridlist = JSONArrayStringToArrayList(token);
        final Long limit = longToLong(maxUseriter);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISFB.getInstance(UnityPlayer.currentActivity).sendInvite(
                    s_isfbShareCallback, message, useridlist, inviteAll, limit);
            }
        });
    }

    /**
     * A maxLength of 0 is passed on as a null limit.
     */
    void FB_GetAuthFriendList(long maxLength) {
        final Long limit = longToLong(maxLength);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISFB.getInstance(UnityPlayer.currentActivity).getAuthFriendList(s_isfbShareCallback, limit);
            }
        });
    }

    /**
     * filterToken is JSON array text of ids that is passed on as the exclusion list; empty or
     * malformed text gives an empty list.
     */
    void FB_GetInviteFriendList(long maxLength, String filterToken) {
        final Long limit = longToLong(maxLength);
        final ArrayList<String> excludedIds = JSONArrayStringToArrayList(filterToken);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISFB.getInstance(UnityPlayer.currentActivity)
                    .getInviteFriendList(s_isfbShareCallback, limit, excludedIds);
            }
        });
    }

    void FB_GetUserInfoList(String userTokenList) {
        final ArrayList<String> userIds = JSONArrayStringToArrayList(userTokenList);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISFB.getInstance(UnityPlayer.currentActivity).getUserInfoList(s_isfbShareCallback, userIds);
            }
        });
    }

    /**
     * The outcome goes through s_isfbShareCallback, whose shareLinkComplete sends
     * ISFBShareLinkComplete with an empty message.
     */
    void FB_ShareLink(String link, String title, String picUrl, String message, boolean autoSharing) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISFB.getInstance(UnityPlayer.currentActivity).shareLink(
                    s_isfbShareCallback, link, title, picUrl, message, autoSharing);
            }
        });
    }

    /**
     * parameter is passed to ISAF exactly as given; no JSON parsing happens here.
     */
    void AF_trackEvent(String event, String parameter) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISAF.getInstance(UnityPlayer.currentActivity).trackEvent(event, parameter);
            }
        });
    }

    /**
     * Unlike the other calls, this one runs on the caller's thread and returns ISAF's value
     * directly, so Unity gets the result synchronously.
     */
    String AF_getConversionData() {
        return ISAF.getInstance(UnityPlayer.currentActivity).getConversionData();
    }

    void addGATrackingCode(String trackingCode) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISGA.getInstance(UnityPlayer.currentActivity).addTrackingCode(trackingCode);
            }
        });
    }

    /**
     * A timeout of 0 becomes a null session time; any other value passes through unchanged.
     */
    void sendGATrackScreen(String screenName, boolean requiredNewSession, long timeout, String trackingCode) {
        final Long sessionTime = longToLong(timeout);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISGA.getInstance(UnityPlayer.currentActivity)
                    .sendTrackScreen(screenName, requiredNewSession, sessionTime, trackingCode);
            }
        });
    }

    /**
     * Both time and timeout go through longToLong, so a measured time of 0 reaches ISGA as null,
     * the same as an unset timeout.
     */
    void sendGATimeEvent(String category, String variable, long time, String label, boolean nonInteraction,
                         boolean requiredNewSession, long timeout, String trackingCode) {
        final Long value = longToLong(time);
        final Long sessionTime = longToLong(timeout);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISGA.getInstance(UnityPlayer.currentActivity).sendTimeEvent(category, variable, value, label,
                    nonInteraction, requiredNewSession, sessionTime, trackingCode);
            }
        });
    }

    /**
     * A value of 0 is sent as null, so ISGA receives a zero-valued event in the same form as one
     * that has no value.
     */
    void sendGATrackEvent(String category, String action, String label, long value, boolean nonInteraction,
                          boolean requiredNewSession, long timeout, String trackingCode) {
        final Long eventValue = longToLong(value);
        final Long sessionTime = longToLong(timeout);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISGA.getInstance(UnityPlayer.currentActivity).sendTrackEvent(category, action, label, eventValue,
                    nonInteraction, requiredNewSession, sessionTime, trackingCode);
            }
        });
    }

    /**
     * Only timeout is converted here; isFatal and the description pass straight through.
     */
    void sendGAException(boolean isFatal, String exceptionDescription, boolean requiredNewSession, long timeout,
                         String trackingCode) {
        final Long sessionTime = longToLong(timeout);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISGA.getInstance(UnityPlayer.currentActivity)
                    .sendException(isFatal, exceptionDescription, requiredNewSession, sessionTime, trackingCode);
            }
        });
    }

    void initialGA(String trackingCode) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISGA.getInstance(UnityPlayer.currentActivity).initialGA(trackingCode);
            }
        });
    }

    void setGADefaultTrackingCode(String trackingCode) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISGA.getInstance(UnityPlayer.currentActivity).setDefaultTrackingCode(trackingCode);
            }
        });
    }

    /**
     * Sets _caller on every call but builds the static callback only when none exists yet. The
     * callback is an inner-class object tied to the instance that created it and reads that
     * instance's _caller. Calling this again on the same instance retargets all results, but the
     * caller set on a different instance is not seen by an existing callback.
     */
    void SetRequestCallback(String caller) {
        _caller = caller;
        if (!checkValue(s_isfbShareCallback)) {
            s_isfbShareCallback = new ISFBShareCallback() {
                @Override
                public void sendInviteComplete(String s) {
                    Log.d(TAG, "FB_SendInvite Success: " + s);
                    UnityPlayer.UnitySendMessage(_caller, "ISFBSendInviteComplete", s);
                }

                @Override
                public void sendStoryComplete(String s) {
                    Log.d(TAG, "FB_SendStory Success: " + s);
                    UnityPlayer.UnitySendMessage(_caller, "ISFBSendStoryComplete", s);
                }

                @Override
                public void getUserInfoListComplete(String s) {
                    Log.d(TAG, "FB_GetUserInfoList Success: " + s);
                    UnityPlayer.UnitySendMessage(_caller, "ISFBGetUserInfoListComplete", s);
                }

                @Override
                public void getInviteFriendListComplete(String s) {
                    Log.d(TAG, "FB_GetInviteFriendList Success: " + s);
                    UnityPlayer.UnitySendMessage(_caller, "ISFBGetInviteFriendListComplete", s);
                }

                @Override
                public void getAuthFriendListComplete(String s) {
                    Log.d(TAG, "FB_GetAuthFriendList Success: " + s);
                    UnityPlayer.UnitySendMessage(_caller, "ISFBGetAuthFriendListComplete", s);
                }

                @Override
                public void shareLinkComplete() {
                    Log.d(TAG, "FB_ShareLink Success.");
                    UnityPlayer.UnitySendMessage(_caller, "ISFBShareLinkComplete", "");
                }

                // Every share-type request uses this error handler and the cancel handler below,
                // so the Unity method name does not tell which request failed.
                @Override
                public void onError(String s) {
                    Log.d(TAG, "FB_Share Error Message: " + s);
                    UnityPlayer.UnitySendMessage(_caller, "ISFBShareError", s);
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "FB_Share Cancel");
                    UnityPlayer.UnitySendMessage(_caller, "ISFBShareCancel", "");
                }

                // Forwards SDK log text to the SDKLog method with a prefix added; for example, "x"
                // arrives as ": message: x".
                @Override
                public void callbackUnity(String message) {
                    UnityPlayer.UnitySendMessage(_caller, "SDKLog", ": message: " + message);
                }
            };
        }
    }

    /**
     * The show methods pass query, plus url for reports, straight to ISUtility's page openers on
     * the UI thread.
     */
    void showActivity(String query) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISUtility.getIntance(UnityPlayer.currentActivity).openActivityPage(query);
            }
        });
    }

    void showNews(String query) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISUtility.getIntance(UnityPlayer.currentActivity).openNewsPage(query);
            }
        });
    }

    void showReport(String url, String query) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISUtility.getIntance(UnityPlayer.currentActivity).openReportPage(url, query);
            }
        });
    }
}
