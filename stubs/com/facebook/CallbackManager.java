/*
 * Stand-in for the Facebook SDK's callback manager (see FacebookSdk): it hands the result of an SDK
 * screen, by request code, to the callback registered for it. A result other than RESULT_OK is a
 * cancel; RESULT_OK with an "error" extra is an error; else the screen's reader makes the success.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public static final String EXTRA_ERROR = "error";

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Reads a screen's OK result; throws FacebookException when the result holds none. */
    public interface ResultReader<RESULT> {
        RESULT read(Intent data);
    }

    private static class Registration<RESULT> {
        final FacebookCallback<RESULT> callback;
        final ResultReader<RESULT> reader;

        Registration(FacebookCallback<RESULT> callback, ResultReader<RESULT> reader) {
            this.callback = callback;
            this.reader = reader;
        }

        void deliver(int resultCode, Intent data) {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (error != null) {
                callback.onError(new FacebookException(error));
            } else {
                RESULT result;
                try {
                    result = reader.read(data);
                } catch (FacebookException e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(result);
            }
        }
    }

    private final Map<Integer, Registration<?>> mRegistrations = new HashMap<Integer, Registration<?>>();

    public <RESULT> void registerCallback(int requestCode, FacebookCallback<RESULT> callback, ResultReader<RESULT> reader) {
        mRegistrations.put(requestCode, new Registration<RESULT>(callback, reader));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = mRegistrations.get(requestCode);
        if (registration == null)
            return false;
        registration.deliver(resultCode, data);
        return true;
    }
}
