/* Stand-in for the store billing client's product details (see IabHelper). */
package com.android.util;

public class SkuDetails {
    private final String mJson;

    public SkuDetails(String json) {
        mJson = json;
    }

    public String getOriginalJson() {
        return mJson;
    }
}
