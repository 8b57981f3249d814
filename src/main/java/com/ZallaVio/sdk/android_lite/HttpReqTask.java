/*
 * Collects a target URL and a form body through chained setUrl and addPostData calls, then sends
 * them when the task is executed. doInBackground runs on a worker thread and reads mUrl and
 * mPostData, so both must be set before execute. It writes the body, reads the reply from the
 * input stream or the error stream, and returns the text, or null on any exception.
 */
package com.zallavio.sdk.android_lite;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * POSTs the collected fields form-encoded (UTF-8, a null value sent empty) to the URL off the main
 * thread, and logs the answer or the failure.
 */
public class HttpReqTask extends AsyncTask<String, Void, String> {

    private static final String TAG = HttpReqTask.class.getSimpleName();
    private String mUrl;
    private final StringBuilder mPostData = new StringBuilder();

    public HttpReqTask(Activity activity) {
    }

    public HttpReqTask setUrl(String url) {
        mUrl = url;
        return this;
    }

    public HttpReqTask addPostData(String name, String value) {
        try {
            // The separator goes only between pairs, so the first pair has none: addPostData("a",
            // "1") then addPostData("b", "x y") gives "a=1&b=x+y", since URLEncoder turns a space
            // into '+'.
            if (mPostData.length() > 0)
                mPostData.append('&');
            mPostData.append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        return this;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(mPostData.toString().getBytes("UTF-8"));
            out.close();

            int status = connection.getResponseCode();
            // A status of 400 or above is read from the error stream, which can be null; the
            // loop's null check then leaves the answer empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; )
                answer.write(buffer, 0, n);
            String text = answer.toString("UTF-8");
            Log.d(TAG, mUrl + " answered " + status + ": " + text);
            return text;
        } catch (Exception e) {
            Log.w(TAG, mUrl + " failed: " + e);
            // A null or malformed URL and any network failure all end here, so callers must handle
            // a null result.
            return null;
        } finally {
            // This runs on success and on failure, so the connection is released either way.
            if (connection != null)
                connection.disconnect();
        }
    }
}
