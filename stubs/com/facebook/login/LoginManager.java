/*
 * Stand-in for the Facebook SDK's sign-in (see FacebookSdk): it starts the sign-in screen for
 * result. RESULT_OK with an "access_token" extra makes that token, with the permissions asked,
 * the current one; the registered callback gets the result through CallbackManager.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    private static LoginManager instance;
    private ArrayList<String> mPermissions = new ArrayList<String>();

    public static LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultReader<LoginResult>() {
            @Override
            public LoginResult read(Intent data) {
                String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
                if (token == null)
                    throw new FacebookException("No access token.");
                // The token gets every permission asked for, whereas with the Facebook SDK it
                // carries only those the user granted.
                AccessToken.setCurrentAccessToken(new AccessToken(token, mPermissions));
                return new LoginResult(AccessToken.getCurrentAccessToken());
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /**
     * Read and publish requests go the same way here; the Facebook SDK throws when the list holds
     * permissions of the other kind.
     */
    private void logIn(Activity activity, Collection<String> permissions) {
        mPermissions = new ArrayList<String>(permissions);
        activity.startActivityForResult(
                new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, mPermissions), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
