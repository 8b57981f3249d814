/*
 * Login outcome listener: token string on success, cancellation, or error message.
 */
package com.zallavio.sdk.android_lite;

public interface ISFBLoginCallback
{
  void onSuccess(String s);
  void onCancel();
  void onError(String s);
}
