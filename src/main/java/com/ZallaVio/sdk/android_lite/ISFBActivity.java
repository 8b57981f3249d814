/*
 * A short-lived Activity that performs one Facebook operation chosen by intent extras, reports the
 * outcome through static callbacks held on ISFB, then finishes. onCreate dispatches on the
 * "action" extra to login, logout or share. Share first makes sure a current access token exists,
 * logging in if needed, then dispatches on the "event" extra. Events either run Graph API queries
 * inside AsyncTasks or open game request and share dialogs. Every login and dialog result arrives
 * through onActivityResult into the one CallbackManager created in onCreate. Graph query results
 * are written to instance fields by the request callback on the background thread and read in
 * onPostExecute on the main thread.
 */
package com.zallavio.sdk.android_lite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Facebook SDK
public class ISFBActivity extends Activity
{
  /**
   * Shared by every login and dialog registration in this class; it must be created in onCreate
   * before any of them registers, and it only sees results because onActivityResult forwards them.
   */
  private CallbackManager callbackManager;
  private static final String TAG = ISFBActivity.class.getSimpleName();

  /**
   * Carries the parsed invitable-friend JSON from the background request callback to
   * onPostExecute; reset to an empty string at the start of each response, so a failed parse
   * reports an empty string.
   */
  private String getInviteFriendListCompleteJSON;
  /**
   * Ids collected by the autoSelect query in sendInvite, later used as preset recipients by
   * sendInviteRequest.
   */
  private ArrayList<String> autoInviteList;
  /**
   * Same hand-off role as getInviteFriendListCompleteJSON, for the /me/friends query.
   */
  private String getAuthFriendListCompleteJSON;
  /**
   * Accumulates profile objects for getUserInfoList; a new array is created on each call before
   * the task starts.
   */
  private JSONArray userInfoList;
  /**
   * JSON text reported by getUserInfoListComplete; set in onBatchCompleted on the batch path and
   * in the request callback on the /me path.
   */
  private String getUserInfoListCompleteJSON;


  /**
   * Logging out first drops any cached session so that a new login is requested; each outcome is
   * reported to ISFB's login callback and then finishes the activity.
   */
  private void Login()
  {
    LoginManager.getInstance().logOut();

    // Callback registration
    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        // Only the token string is passed on, not the AccessToken object.
        ISFB.s_isfbLoginCallback.onSuccess(loginResult.getAccessToken().getToken());
        finish();
      }


      @Override
      public void onCancel() {
        ISFB.s_isfbLoginCallback.onCancel();
        finish();
      }


      @Override
      public void onError(FacebookException error) {
        ISFB.s_isfbLoginCallback.onError(error.getMessage());
        finish();
      }
    });

    // Login
    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
  }


  /**
   * Success is reported only if logOut returns without throwing; otherwise the exception message
   * goes to onError, and finally closes the activity in both cases.
   */
  private void Logout()
  {
    try {
      LoginManager.getInstance().logOut();
      ISFB.s_isfbLogoutCallback.onSuccess();
    } catch (Exception ex) {
      ISFB.s_isfbLogoutCallback.onError(ex.getMessage());
    } finally {
      finish();
    }
  }


  /**
   * Entry point for the share action: with no current token (null, as judged by checkValue),
   * ShareLogin runs first and its success continues into ShareEvent; otherwise the event runs at
   * once.
   */
  private void Share()
  {
    // Check for access token
    AccessToken accessToken = AccessToken.getCurrentAccessToken();

    if (!checkValue(accessToken)) {
      // Access token not available
      ShareLogin();
    } else {
      // Access token available
      ShareEvent();
    }
  }


  private void ShareEvent()
  {
    // Unknown events close the activity without calling any callback.
    switch (getIntent().getStringExtra("event")) {
      case "getUserInfoList":
        getUserInfoList();
        break;

      case "getAuthFriendList":
        getAuthFriendList();
        break;

      case "getInviteFriendList":
        getInviteFriendList();
        break;

      case "sendInvite":
        sendInvite();
        break;

      case "sendStory":
        sendStory();
        break;

      case "shareLink":
        shareLink();
        break;

      default:
        finish();
        break;
    }
  }


  /**
   * Unlike Login, this neither logs out first nor reports the token; a successful login only
   * resumes the pending event, while cancel and error go to the share callback because the caller
   * asked for a share event.
   */
  private void ShareLogin()
  {
    // Callback registration
    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        ShareEvent();
      }


      @Override
      public void onCancel() {
        ISFB.s_isfbShareCallback.onCancel();
        finish();
      }


      @Override
      public void onError(FacebookException error) {
        ISFB.s_isfbShareCallback.onError(error.getMessage());
        finish();
      }
    });

    // Login
    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
  }


  /**
   * Requests additional publish permissions; after success only the shareLink event continues,
   * into shareLinkRequest, and any other event just finishes.
   */
  private void ShareLoginWithPublishPermissions(ArrayList<String> permission)
  {
    // Callback registration
    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        switch (getIntent().getStringExtra("event")) {
          case "shareLink":
            shareLinkRequest();
            break;

          default:
            finish();
            break;
        }
      }


      @Override
      public void onCancel() {
        ISFB.s_isfbShareCallback.onCancel();
        finish();
      }


      @Override
      public void onError(FacebookException error) {
        ISFB.s_isfbShareCallback.onError(error.getMessage());
        finish();
      }
    });

    // Login
    LoginManager.getInstance().logInWithPublishPermissions(this, permission);
  }


  /**
   * Treats null, an empty String and a Long equal to 0 as missing; any other object, including an
   * empty list, counts as present, which is why callers also check size() or > 0. Example: an
   * absent limit extra yields the default 0, boxed to 0L, so this returns false.
   */
  private boolean checkValue(Object Obj)
  {
    if (Obj == null || (Obj instanceof String && Obj.equals("")) || (Obj instanceof Long && Obj.equals(0L))) {
      return false;
    } else {
      return true;
    }
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Feeds Facebook SDK login and dialog results to the registered callbacks, which report the
    // outcome and call finish.
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }


  /**
   * Runs a blocking /me/friends request off the main thread, flattens each friend to id, name and
   * pictureUrl, then reports the JSON text on the main thread and finishes.
   */
  private void getAuthFriendList()
  {
    // After authentication, use /me/friends with the Friends API to query friends
    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... par) {
        // Get token
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // Query
        Bundle params = new Bundle();
        params.putString("fields", "id,name,picture");
        Long limit = getIntent().getLongExtra("limit", 0);
        // A missing or non-positive limit falls back to 1000; for example, limit 50 sends "50" and
        // limit -5 sends "1000".
        if (checkValue(limit) && limit > 0) {
          params.putString("limit", limit.toString());
        } else {
          params.putString("limit", "1000");
        }
        GraphRequest getAuthFriendListRequest = new GraphRequest(accessToken, "/me/friends", params, HttpMethod.GET,
                new GraphRequest.Callback() {
                  public void onCompleted(GraphResponse response) {
                    // Response format:
                    //   {"data": [{"id": ..., "name": ..., "picture": {"data": {"url": ...}}}, ...]}
                    //
                    // Parsed format:
                    //   [{"id": ..., "name": ..., "pictureUrl": ...}, ...]
                    //
                    getAuthFriendListCompleteJSON = "";

                    // A missing key raises JSONException, and a response with no JSON object
                    // raises NullPointerException; both leave the result as the empty string set
                    // just above.
                    try {
                      // Data check
                      JSONArray rawJson   = response.getJSONObject().getJSONArray("data");
                      JSONArray returnJson = new JSONArray();

                        for (int i = 0; i < rawJson.length(); i++) {
                          JSONObject tmpJson = new JSONObject();
                          tmpJson.put("id", rawJson.getJSONObject(i).getString("id"));
                          tmpJson.put("name", rawJson.getJSONObject(i).getString("name"));
                          tmpJson.put("pictureUrl", rawJson.getJSONObject(i).getJSONObject("picture").getJSONObject("data").getString("url"));

                          // Writing by index keeps the output in the same order as the response's
                          // data array.
                          returnJson.put(i, tmpJson);
                        }

                      getAuthFriendListCompleteJSON = returnJson.toString();
                    } catch (JSONException ex) {
                      // Logs the raw response text so the unparseable reply can be inspected.
                      Log.i(TAG, response.getRawResponse());
                      ex.printStackTrace();
                    } catch (NullPointerException ex) {
                      ex.printStackTrace();
                    }
                  }
                }
        );

        // Execution
        getAuthFriendListRequest.executeAndWait();

        // onPostExecute reads the field written by the request callback, so that callback must
        // already have run when executeAndWait returns on this background thread.
        return null;
      }

      @Override
      protected void onPostExecute(Void par) {
        // Runs on the main thread; the activity finishes whether or not parsing succeeded.
        ISFB.s_isfbShareCallback.getAuthFriendListComplete(getAuthFriendListCompleteJSON);
        finish();
      }
    };
    task.execute();
  }


  /**
   * Follows the same flow as getAuthFriendList, against /me/invitable_friends.
   */
  private void getInviteFriendList()
  {
    // Use /me/invitable_friends to return invitable friends
    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... par) {
        // Get token
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // Query
        Bundle params = new Bundle();
        params.putString("fields", "id,name,picture");
        Long limit = getIntent().getLongExtra("limit", 0);
        if (checkValue(limit) && limit > 0) {
          params.putString("limit", limit.toString());
        } else {
          params.putString("limit", "1000");
        }
        // Sent only when the extra is a non-empty string, and passed on exactly as given, without
        // splitting.
        String excludedIds = getIntent().getStringExtra("excluded_ids");
        if (checkValue(excludedIds)) {
          params.putString("excluded_ids", excludedIds);
        }
        GraphRequest getInviteFriendListRequest = new GraphRequest(accessToken, "/me/invitable_friends", params, HttpMethod.GET,
                new GraphRequest.Callback() {
                  public void onCompleted(GraphResponse response) {
                    // Response format:
                    //   {"data": [{"id": ..., "name": ..., "picture": {"data": {"url": ...}}}, ...]}
                    //
                    // Parsed format:
                    //   [{"id": ..., "name": ..., "pictureUrl": ...}, ...]
                    //
                    getInviteFriendListCompleteJSON = "";

                    try {
                      // Data check
                      JSONArray rawJson = response.getJSONObject().getJSONArray("data");
                      JSONArray returnJson = new JSONArray();

                      for (int i = 0; i < rawJson.length(); i++) {
                        JSONObject tmpJson = new JSONObject();
                        tmpJson.put("id", rawJson.getJSONObject(i).getString("id"));
                        tmpJson.put("name", rawJson.getJSONObject(i).getString("name"));
                        tmpJson.put("pictureUrl", rawJson.getJSONObject(i).getJSONObject("picture").getJSONObject("data").getString("url"));

                        returnJson.put(i, tmpJson);
                      }

                      getInviteFriendListCompleteJSON = returnJson.toString();
                    } catch (JSONException ex) {
                      Log.i(TAG, response.getRawResponse());
                      ex.printStackTrace();
                    } catch (NullPointerException ex) {
                      ex.printStackTrace();
                    }
                  }
                }
        );

        // Execution
        getInviteFriendListRequest.executeAndWait();

        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        ISFB.s_isfbShareCallback.getInviteFriendListComplete(getInviteFriendListCompleteJSON);
        finish();
      }
    };
    task.execute();
  }


  /**
   * Fetches full profiles either for each id in user_ids, as one request batch, or for the current
   * user via /me when the list is null or empty.
   */
  private void getUserInfoList() {
    // Use /me or the given user ids to return user profiles
    userInfoList = new JSONArray();

    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... par) {
        // Get token
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // Query
        Bundle params = new Bundle();
        params.putString("fields", "id,name,picture,first_name,last_name,gender,locale,link,updated_time");

        ArrayList<String> reqId = getIntent().getStringArrayListExtra("user_ids");

        // An empty list counts as present to checkValue, hence the size check.
        if (checkValue(reqId) && reqId.size() > 0) {
          // Batch request with /${user-id}
          //   e.g. /${user-id}?fields=id,name,picture,first_name,last_name,gender,locale,link,updated_time
          //
          //   Each response object is appended to userInfoList; failed ones as an empty object.
          //
          GraphRequestBatch batch = new GraphRequestBatch();

          for (int i = 0; i < reqId.size(); i++) {
            // Each id is used directly as the Graph path. A response without a JSON object appends
            // an empty object, so each completed request adds exactly one entry.
            GraphRequest userInfoRequest = new GraphRequest(accessToken, reqId.get(i), params, HttpMethod.GET,
                    new GraphRequest.Callback() {
                      public void onCompleted(GraphResponse response) {
                        if(checkValue(response.getJSONObject())) {
                          userInfoList.put(response.getJSONObject());
                        } else {
                          userInfoList.put(new JSONObject());
                        }
                      }
                    }
            );
            batch.add(userInfoRequest);
          }

          // Callback
          batch.addCallback(new GraphRequestBatch.Callback() {
            @Override
            public void onBatchCompleted(GraphRequestBatch batch) {
              // Converted only once the whole batch has completed.
              getUserInfoListCompleteJSON = userInfoList.toString();
            }
          });

          // Execution
          batch.executeAndWait();
        } else {
          // Make a GraphRequest
          //   /me?fields=id,name,picture,first_name,last_name,gender,locale,link,updated_time
          //
          GraphRequest userInfoRequest = new GraphRequest(accessToken, "/me", params, HttpMethod.GET,
                  new GraphRequest.Callback()
                  {
                    public void onCompleted(GraphResponse response)
                    {
                      // Reset so that a response with no JSON object reports an empty string
                      // rather than an earlier value.
                      getUserInfoListCompleteJSON = "";

                      try {
                        // Data format check: a failed request holds no JSON object and answers empty.
                        if (checkValue(response.getJSONObject())) {
                          // The array is new for this call, so the /me path yields a one-element
                          // array holding the profile object.
                          userInfoList.put(0, response.getJSONObject());
                          getUserInfoListCompleteJSON = userInfoList.toString();
                        }
                      } catch (JSONException ex) {
                        Log.i(TAG, response.getRawResponse());
                        ex.printStackTrace();
                      } catch (NullPointerException ex) {
                        ex.printStackTrace();
                      }
                    }
                  });

          // Execution
          userInfoRequest.executeAndWait();
        }

        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        // Finishes after reporting, whichever path produced the text.
        ISFB.s_isfbShareCallback.getUserInfoListComplete(getUserInfoListCompleteJSON);
        finish();
      }
    };
    task.execute();
  }


  /**
   * Chooses where invite recipients come from before the dialog opens. Given invitable_tokens are
   * used directly. With none and autoSelect true, ids are first fetched from /me/invitable_friends
   * into autoInviteList. Otherwise the dialog opens with no preset recipients.
   */
  private void sendInvite() {
    ArrayList<String> reqTk = getIntent().getStringArrayListExtra("invitable_tokens"); // Dynamic
    Boolean autoSelect = getIntent().getBooleanExtra("autoSelect", false);

    if (!checkValue(reqTk) || reqTk.size() <= 0) {
      if (autoSelect) {
        // Query invitable_tokens
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
          @Override
          protected Void doInBackground(Void... params) {
            // Get token
            AccessToken accessToken = AccessToken.getCurrentAccessToken();

            // Query
            Bundle query = new Bundle();
            query.putString("fields", "id");
            // Defaults to 20 both when the extra is absent and when it is not positive; for
            // example, 0 or -3 becomes 20, and 5 stays 5.
            Long limit = getIntent().getLongExtra("limit", 20);
            limit = limit > 0 ? limit : 20L;
            query.putString("limit", limit.toString());

            GraphRequest invitableFriendsRequest = new GraphRequest(accessToken, "/me/invitable_friends", query, HttpMethod.GET,
                    new GraphRequest.Callback() {
                      public void onCompleted(GraphResponse response) {
                        // Created new on each response, so a failed parse leaves an empty list, or
                        // the ids read before the failure, rather than null.
                        autoInviteList = new ArrayList<String>();
                        try {
                          // Data check
                          JSONArray jsonId = response.getJSONObject().getJSONArray("data");

                          for (int i = 0; i < jsonId.length(); i++) {
                            autoInviteList.add(i, jsonId.getJSONObject(i).getString("id"));
                          }
                        } catch (JSONException ex) {
                          Log.i(TAG, response.getRawResponse());
                          ex.printStackTrace();
                        } catch (NullPointerException ex) {
                          ex.printStackTrace();
                        }
                      }
                    }
            );

            // Execution
            invitableFriendsRequest.executeAndWait();

            return null;
          }

          @Override
          protected void onPostExecute(Void result) {
            // Opens the dialog from the main thread once autoInviteList has been filled.
            sendInviteRequest();
          }
        };
        task.execute();
      } else {
        // Send invite request without filter
        sendInviteRequest();
      }
    } else {
      // Send invite request directly
      sendInviteRequest();
    }
  }

  /**
   * Reads the same extras as sendInvite to pick recipients, so both see the same choice. The
   * dialog outcome goes to the share callback, and each outcome finishes the activity.
   */
  private void sendInviteRequest() {
    // Callback registration
    GameRequestDialog gameRequestDialog = new GameRequestDialog(this);
    gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
      @Override
      public void onSuccess(GameRequestDialog.Result result) {
        // Recipients are reported as the text of the list's toString.
        ISFB.s_isfbShareCallback.sendInviteComplete(result.getRequestRecipients().toString());
        finish();
      }

      @Override
      public void onCancel() {
        ISFB.s_isfbShareCallback.onCancel();
        finish();
      }

      @Override
      public void onError(FacebookException error) {
        ISFB.s_isfbShareCallback.onError(error.getMessage());
        finish();
      }
    });

    // Facebook Game Request
    String message = getIntent().getStringExtra("message");
    ArrayList<String> reqTk = getIntent().getStringArrayListExtra("invitable_tokens"); // Dynamic
    Boolean autoSelect = getIntent().getBooleanExtra("autoSelect", false);
    GameRequestContent content;
    // Explicit tokens take priority over autoSelect.
    if (checkValue(reqTk) && reqTk.size() > 0) {
      // If user expects Game Request Dialog to be pre-loaded with specific friends,
      // pass the recipients array into setRecipients() method in GameRequestBuilder.
      content = new GameRequestContent.Builder()
              .setMessage(message)
              .setRecipients(reqTk)
              .build();
    } else {
      // autoInviteList is filled only by the autoSelect query in sendInvite, which on this path
      // runs before this method is called.
      if (autoSelect) {
        content = new GameRequestContent.Builder()
                .setMessage(message)
                .setRecipients(autoInviteList)
                .build();
      } else {
        content = new GameRequestContent.Builder()
                .setMessage(message)
                .build();
      }
    }

    // Show Dialog
    if (GameRequestDialog.canShow()) {
      gameRequestDialog.show(content);
    } else {
      // No dialog callback will arrive, so the failure is reported here and the activity closes.
      String errStr = "GameRequestDialog can not show.";
      ISFB.s_isfbShareCallback.onError(errStr);
      finish();
    }
  }


  /**
   * Opens a game request dialog with an action type and object id taken from the extras, preloaded
   * with user_ids recipients when given. Success is reported to sendStoryComplete.
   */
  private void sendStory() {
    // Callback registration
    GameRequestDialog gameRequestDialog = new GameRequestDialog(this);
    gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
      @Override
      public void onSuccess(GameRequestDialog.Result result) {
        ISFB.s_isfbShareCallback.sendStoryComplete(result.getRequestRecipients().toString());
        finish();
      }

      @Override
      public void onCancel() {
        ISFB.s_isfbShareCallback.onCancel();
        finish();
      }

      @Override
      public void onError(FacebookException error) {
        ISFB.s_isfbShareCallback.onError(error.getMessage());
        finish();
      }
    });

    // Facebook Game Request
    String message = getIntent().getStringExtra("message");
    String objectId = getIntent().getStringExtra("objectId");
    GameRequestContent.ActionType actionType;
    // "send" maps to SEND and "askfor" to ASKFOR; any other value falls back to SEND.
    switch (getIntent().getStringExtra("actionType")) {
      case "send":
        actionType = GameRequestContent.ActionType.SEND;
        break;

      case "askfor":
        actionType = GameRequestContent.ActionType.ASKFOR;
        break;

      default:
        actionType = GameRequestContent.ActionType.SEND;
        break;
    }
    ArrayList<String> reqId = getIntent().getStringArrayListExtra("user_ids");

    GameRequestContent content;
    // An empty list counts as present to checkValue, so the size check decides whether recipients
    // are preset.
    if (checkValue(reqId) && reqId.size() > 0) {
      content = new GameRequestContent.Builder()
              .setMessage(message)
              .setRecipients(reqId)
              .setActionType(actionType)
              .setObjectId(objectId)
              .build();
    } else {
      content = new GameRequestContent.Builder()
              .setMessage(message)
              .setActionType(actionType)
              .setObjectId(objectId)
              .build();
    }

    // Show Dialog
    if (GameRequestDialog.canShow()) {
      gameRequestDialog.show(content);
    } else {
      String errStr = "GameRequestDialog can not show.";
      ISFB.s_isfbShareCallback.onError(errStr);
      finish();
    }
  }


  /**
   * When the current token lacks publish_actions, the permission is requested first and its
   * success continues into shareLinkRequest; otherwise the share runs at once.
   */
  private void shareLink() {
    AccessToken accessToken = AccessToken.getCurrentAccessToken();

    // Check permissions
    if(accessToken.getPermissions().contains("publish_actions") == false) {
      ArrayList<String> permission = new ArrayList<String>();
      permission.add("publish_actions");
      ShareLoginWithPublishPermissions(permission);
    } else {
      shareLinkRequest();
    }
  }

  /**
   * Builds link content from the extras, adding title, image and description only when they are
   * non-empty, then shares through ShareApi when autoSharing is set, or through ShareDialog
   * otherwise.
   */
  private void shareLinkRequest() {
    // Facebook Share Dialog
    String link = getIntent().getStringExtra("link");
    String title = getIntent().getStringExtra("title");
    String picUrl = getIntent().getStringExtra("picUrl");
    String message = getIntent().getStringExtra("message");
    Boolean autoSharing = getIntent().getBooleanExtra("autoSharing", false);

    ShareLinkContent.Builder linkContent = new ShareLinkContent.Builder();
    // The link is always set, unlike the optional fields below.
    linkContent.setContentUrl(Uri.parse(link));
    if (checkValue(title)) {
      linkContent.setContentTitle(title);
    }
    if (checkValue(picUrl)) {
      linkContent.setImageUrl(Uri.parse(picUrl));
    }
    if (checkValue(message)) {
      linkContent.setContentDescription(message);
    }

    ShareLinkContent content = linkContent.build();

    // Auto sharing model: share through ShareApi without a dialog
    FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
      @Override
      public void onSuccess(Sharer.Result result) {
        ISFB.s_isfbShareCallback.shareLinkComplete();
        finish();
      }

      @Override
      public void onCancel() {
        ISFB.s_isfbShareCallback.onCancel();
        finish();
      }

      @Override
      public void onError(FacebookException error) {
        ISFB.s_isfbShareCallback.onError(error.getMessage());
        finish();
      }
    };

    // Both paths use the same callback object, so success, cancel and error are reported
    // identically.
    if (autoSharing) {
      ShareApi.share(content, facebookCallback);
    } else {
      if (ShareDialog.canShow(ShareLinkContent.class)) {
        ShareDialog shareDialog = new ShareDialog(this);
        // Only the dialog path registers with callbackManager, because its result comes back
        // through onActivityResult.
        shareDialog.registerCallback(callbackManager, facebookCallback);
        shareDialog.show(content);
      } else {
        // No dialog callback will arrive, so the error is reported directly and the activity
        // closes.
        String errStr = "ShareDialog can not show.";
        ISFB.s_isfbShareCallback.onError(errStr);
        finish();
      }
    }
  }


  /**
   * Creates callbackManager before any branch registers with it, then dispatches on the action
   * extra. An unknown action finishes at once without calling any callback.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    callbackManager = CallbackManager.Factory.create();
    Intent intent = getIntent();

    switch (intent.getStringExtra("action")) {
      case "login":
        Login();
        break;

      case "logout":
        Logout();
        break;

      case "share":
        Share();
        break;

      default:
        finish();
        break;
    }
  }
}
