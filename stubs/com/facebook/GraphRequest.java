/*
 * Stand-in for the Facebook SDK's Graph request (see FacebookSdk): a real HTTP request to the Graph
 * address plus the path, with the parameters and the access token, as a query (GET, DELETE) or a
 * form (POST).
 */
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GraphRequest {
    private static final String TAG = "GraphRequest";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath.startsWith("/") ? graphPath : "/" + graphPath;
        mParameters = parameters == null ? new Bundle() : parameters;
        mHttpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        mCallback = callback;
    }

    public GraphResponse executeAndWait() {
        GraphResponse response;
        try {
            response = send();
        } catch (IOException e) {
            Log.w(TAG, mGraphPath + ": " + e);
            response = new GraphResponse(e.toString(), null);
        }
        if (mCallback != null)
            mCallback.onCompleted(response);
        return response;
    }

    private GraphResponse send() throws IOException {
        StringBuilder query = new StringBuilder();
        for (String key : mParameters.keySet())
            appendParameter(query, key, String.valueOf(mParameters.get(key)));
        if (mAccessToken != null)
            appendParameter(query, "access_token", mAccessToken.getToken());

        // The URL has no API version segment, unlike the Facebook SDK, which puts its Graph
        // version before the path.
        String url = FacebookSdk.getGraphUrl() + mGraphPath;
        boolean inBody = mHttpMethod == HttpMethod.POST;
        HttpURLConnection connection = (HttpURLConnection) new URL(inBody ? url : url + "?" + query).openConnection();
        try {
            connection.setRequestMethod(mHttpMethod.name());
            if (inBody) {
                connection.setDoOutput(true);
                // Form-encoded body here; the Facebook SDK sends POST parameters as multipart form
                // data.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            String body = readAll(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            // A status of 400 or more gives a null JSON object and the error body as raw text,
            // while the Facebook SDK's response also carries a parsed request error, which this
            // stub's response lacks.
            return new GraphResponse(body, status < 400 ? toJSONObject(body) : null);
        } finally {
            connection.disconnect();
        }
    }

    private static void appendParameter(StringBuilder query, String name, String value) throws IOException {
        if (query.length() > 0)
            query.append('&');
        query.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null)
            return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    private static JSONObject toJSONObject(String body) {
        try {
            Object value = new JSONTokener(body).nextValue();
            return value instanceof JSONObject ? (JSONObject) value : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
