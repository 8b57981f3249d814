/* Stand-in for the store billing client's Base64 helper: standard Base64 text, no line breaks. */
package com.android.util;

public class Base64 {
    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
