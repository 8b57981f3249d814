/*
 * Starts Facebook actions by launching ISFBActivity with an "action" extra of "login", "logout" or
 * "share". Share requests add an "event" extra naming the request, plus its own arguments as
 * extras. Before each launch the caller's callback is stored in one of three static fields, where
 * ISFBActivity picks it up. Because each field holds a single callback, a second request of the
 * same kind made before the first reports replaces the first one's callback. Every share event
 * uses the same field.
 */
package com.zallavio.sdk.android_lite;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.FacebookSdk;

import java.util.ArrayList;

/**
 * Keeps the callbacks in static fields for ISFBActivity, which runs each action and reports to
 * them.
 */
public class ISFB {

    private static ISFB instance = null;
    private static Activity curActivity = null;
    public static ISFBLoginCallback s_isfbLoginCallback;
    public static ISFBLogoutCallback s_isfbLogoutCallback;
    public static ISFBShareCallback s_isfbShareCallback;

    private ISFB(Activity parentActivity) {
        curActivity = parentActivity;
    }

    /**
     * Singleton pattern to get instance
     */
    public static ISFB getInstance(Activity parentActivity) {
        // Only the first call creates the instance, so the activity passed on later calls is
        // ignored and curActivity stays the first one.
        if (instance == null) {
            instance = new ISFB(parentActivity);
        }
        return instance;
    }

    public void initialFB() {
        FacebookSdk.sdkInitialize(curActivity.getApplicationContext());
    }

    public void Login(ISFBLoginCallback callback) {
        s_isfbLoginCallback = callback;
        curActivity.startActivity(actionIntent("login"));
    }

    public void Logout(ISFBLogoutCallback callback) {
        s_isfbLogoutCallback = callback;
        curActivity.startActivity(actionIntent("logout"));
    }

    public void getAuthFriendList(ISFBShareCallback callback, Long limit) {
        Intent intent = shareIntent(callback, "getAuthFriendList");
        putLimit(intent, limit);
        curActivity.startActivity(intent);
    }

    public void getInviteFriendList(ISFBShareCallback callback, Long limit, ArrayList<String> excludedIds) {
        Intent intent = shareIntent(callback, "getInviteFriendList");
        putLimit(intent, limit);
        // The ids travel as one comma-separated string: ["1", "2"] becomes "1,2", and an empty
        // list becomes "".
        intent.putExtra("excluded_ids", TextUtils.join(",", excludedIds));
        curActivity.startActivity(intent);
    }

    public void getUserInfoList(ISFBShareCallback callback, ArrayList<String> userIds) {
        Intent intent = shareIntent(callback, "getUserInfoList");
        // user_ids is sent as a string list, unlike excluded_ids, so ISFBActivity must read each
        // with the matching getter.
        intent.putStringArrayListExtra("user_ids", userIds);
        curActivity.startActivity(intent);
    }

    public void sendInvite(ISFBShareCallback callback, String message, ArrayList<String> invitableTokens,
                           boolean autoSelect, Long limit) {
        Intent intent = shareIntent(callback, "sendInvite");
        intent.putExtra("message", message);
        intent.putStringArrayListExtra("invitable_tokens", invitableTokens);
        intent.putExtra("autoSelect", autoSelect);
        putLimit(intent, limit);
        curActivity.startActivity(intent);
    }

    public void sendStory(ISFBShareCallback callback, String message, String objectId, String actionType,
                          ArrayList<String> userIds) {
        Intent intent = shareIntent(callback, "sendStory");
        intent.putExtra("message", message);
        intent.putExtra("objectId", objectId);
        intent.putExtra("actionType", actionType);
        intent.putStringArrayListExtra("user_ids", userIds);
        curActivity.startActivity(intent);
    }

    public void shareLink(ISFBShareCallback callback, String link, String title, String picUrl, String message,
                          boolean autoSharing) {
        Intent intent = shareIntent(callback, "shareLink");
        intent.putExtra("link", link);
        intent.putExtra("title", title);
        intent.putExtra("picUrl", picUrl);
        intent.putExtra("message", message);
        intent.putExtra("autoSharing", autoSharing);
        curActivity.startActivity(intent);
    }

    private Intent actionIntent(String action) {
        return new Intent(curActivity, ISFBActivity.class).putExtra("action", action);
    }

    private Intent shareIntent(ISFBShareCallback callback, String event) {
        // The callback is stored before the intent is built and started, so it is already in place
        // when ISFBActivity runs.
        s_isfbShareCallback = callback;
        return actionIntent("share").putExtra("event", event);
    }

    /**
     * A null limit is left unset, so ISFBActivity's defaults apply.
     */
    private void putLimit(Intent intent, Long limit) {
        if (limit != null) {
            // The limit is stored as a primitive long, so the reader must use getLongExtra.
            intent.putExtra("limit", limit.longValue());
        }
    }
}
