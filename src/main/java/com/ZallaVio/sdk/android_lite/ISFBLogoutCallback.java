/*
 * Logout outcome listener: success, or the message of the thrown exception.
 */
package com.zallavio.sdk.android_lite;

public interface ISFBLogoutCallback
{
  void onSuccess();
  void onError(String s);
}
