/*
 * Share-action outcome listener: per-event completion methods, mostly taking result text, plus
 * cancel and error reports shared by all events.
 */
package com.zallavio.sdk.android_lite;

public interface ISFBShareCallback
{
  void getAuthFriendListComplete(String s);
  void getInviteFriendListComplete(String s);
  void getUserInfoListComplete(String s);
  void sendInviteComplete(String s);
  void sendStoryComplete(String s);
  void shareLinkComplete();
  void callbackUnity(String s);
  void onCancel();
  void onError(String s);
}
