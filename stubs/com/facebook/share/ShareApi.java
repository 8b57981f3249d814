/*
 * Stand-in for the Facebook SDK's share without a dialog (see FacebookSdk): it posts the link to
 * /me/feed through a Graph request off the main thread, then, on the main thread, calls onSuccess
 * when the answer is a JSON object and onError otherwise.
 */
package com.facebook.share;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.ShareLinkContent;

import org.json.JSONObject;

public final class ShareApi {
    public static void share(ShareLinkContent content, final FacebookCallback<Sharer.Result> callback) {
        Bundle parameters = new Bundle();
        parameters.putString("link", String.valueOf(content.getContentUrl()));
        if (content.getContentTitle() != null)
            parameters.putString("name", content.getContentTitle());
        if (content.getImageUrl() != null)
            parameters.putString("picture", content.getImageUrl().toString());
        if (content.getContentDescription() != null)
            parameters.putString("description", content.getContentDescription());

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/feed", parameters,
                HttpMethod.POST, new GraphRequest.Callback() {
            @Override
            public void onCompleted(final GraphResponse response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject answer = response.getJSONObject();
                        if (answer != null)
                            callback.onSuccess(new Sharer.Result(answer.optString("id")));
                        else
                            callback.onError(new FacebookException(response.getRawResponse()));
                    }
                });
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                request.executeAndWait();
            }
        }).start();
    }
}
