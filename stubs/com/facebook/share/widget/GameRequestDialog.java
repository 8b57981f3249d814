/*
 * Stand-in for the Facebook SDK's game request dialog (see FacebookSdk): show starts its screen for
 * result; RESULT_OK carries the request id ("request") and its recipients ("to").
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    public static final int REQUEST_CODE = 64213;
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";
    public static final String EXTRA_REQUEST_ID = "request";
    public static final String EXTRA_RECIPIENTS = "to";
    private final Activity mActivity;

    public GameRequestDialog(Activity activity) {
        mActivity = activity;
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultReader<Result>() {
            @Override
            public Result read(Intent data) {
                return data == null ? new Result(null, null)
                        : new Result(data.getStringExtra(EXTRA_REQUEST_ID), data.getStringArrayListExtra(EXTRA_RECIPIENTS));
            }
        });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(ACTION_GAME_REQUEST)
                .putExtra("message", content.getMessage())
                .putExtra("object_id", content.getObjectId())
                .putExtra("action_type", content.getActionType() == null ? null : content.getActionType().name());
        if (content.getRecipients() != null)
            intent.putStringArrayListExtra(EXTRA_RECIPIENTS, new ArrayList<String>(content.getRecipients()));
        // The content is not checked here; the Facebook SDK's dialog rejects a game request with
        // no message.
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static final class Result {
        private final String mRequestId;
        private final List<String> mRecipients;

        Result(String requestId, List<String> recipients) {
            mRequestId = requestId;
            mRecipients = recipients == null ? new ArrayList<String>() : recipients;
        }

        public String getRequestId() {
            return mRequestId;
        }

        public List<String> getRequestRecipients() {
            return mRecipients;
        }
    }
}
