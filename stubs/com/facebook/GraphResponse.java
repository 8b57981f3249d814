/* Stand-in for the Facebook SDK's Graph response (see GraphRequest). */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final String mRawResponse;
    private final JSONObject mJSONObject;

    GraphResponse(String rawResponse, JSONObject jsonObject) {
        mRawResponse = rawResponse;
        mJSONObject = jsonObject;
    }

    /** The answer's JSON object; null when the request failed or the answer is not one. */
    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    public String getRawResponse() {
        return mRawResponse;
    }
}
