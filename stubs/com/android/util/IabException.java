/* Stand-in for the store billing client's exception (see IabHelper). */
package com.android.util;

public class IabException extends Exception {
}
