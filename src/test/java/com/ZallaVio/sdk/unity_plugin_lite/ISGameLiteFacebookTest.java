/*
 * Drives ISGameLite's FB_ calls against a local HTTP server that plays the Facebook Graph API,
 * whose address is passed through a system property. Each FB_ call starts ISFBActivity; the
 * helpers create it as Android would and answer the SDK screen it opens for a result. The test
 * then waits for the message ISGameLite sends to the Unity object FB. answers maps a path to a
 * canned JSON reply, and requests records every call so tests can check query strings and tokens
 * afterwards.
 */
package com.zallavio.sdk.unity_plugin_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ZallaVio.id.PluginTestBase;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zallavio.sdk.android_lite.ISFBActivity;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ISGameLiteFacebookTest extends PluginTestBase {
    private static final String FRIENDS = "{\"data\":[{\"id\":\"1\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"http://p/1\"}}},"
            + "{\"id\":\"2\",\"name\":\"Bo\",\"picture\":{\"data\":{\"url\":\"http://p/2\"}}}]}";
    /**
     * Path to JSON reply; a path not in it gets a 404 with an error body. Filled by the test
     * thread and read by the server thread.
     */
    private final Map<String, String> answers = new HashMap<>();
    /**
     * Each Graph request as "METHOD path?rawquery body"; locked because the server thread appends
     * while the test thread reads.
     */
    private final List<String> requests = new ArrayList<>();
    private HttpServer graph;
    private ISGameLite game;

    @Before
    public void startGraphServer() throws Exception {
        graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        graph.createContext("/", (HttpExchange exchange) -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (requests) {
                // With no query string getRawQuery() is null, so such an entry reads like "GET
                // /me?null ".
                requests.add(exchange.getRequestMethod() + " " + path + "?" + exchange.getRequestURI().getRawQuery()
                        + " " + readAll(exchange.getRequestBody()));
            }
            String answer = answers.get(path);
            byte[] body = (answer == null ? "{\"error\":{\"message\":\"unknown path\"}}" : answer).getBytes("UTF-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        graph.start();
        // Set before ISGameLite is created, and cleared in stopGraphServer so the address does not
        // carry into other tests.
        System.setProperty(FacebookSdk.GRAPH_URL_PROPERTY, "http://127.0.0.1:" + graph.getAddress().getPort());
        game = new ISGameLite();
        // Callbacks go to the Unity object FB, hence the FB. prefix on every awaited message.
        game.SetRequestCallback("FB");
    }

    @After
    public void stopGraphServer() {
        System.clearProperty(FacebookSdk.GRAPH_URL_PROPERTY);
        graph.stop(0);
    }

    /**
     * Returns the earliest recorded request containing the fragment; when none matches it fails
     * and lists every request made.
     */
    private String request(String fragment) {
        synchronized (requests) {
            for (String request : requests)
                if (request.contains(fragment))
                    return request;
        }
        throw new AssertionError("No Graph request holds " + fragment + "; made: " + requests);
    }

    /** Creates the ISFBActivity that the last FB_ call started, as Android would. */
    private ISFBActivity facebookActivity() {
        // Each call consumes one started intent in order, so every FB_ call is paired with one
        // call here.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ISFBActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ISFBActivity.class, started).create().get();
    }

    /** Answers the SDK screen that the activity started for result. */
    private static ShadowActivity.IntentForResult answer(Activity screenOwner, int resultCode, Intent data) {
        // Takes the next activity started for result, feeds resultCode and data back to its owner,
        // and returns it so the test can inspect what was asked.
        ShadowActivity.IntentForResult screen = shadowOf(screenOwner).getNextStartedActivityForResult();
        shadowOf(screenOwner).receiveResult(screen.intent, resultCode, data);
        return screen;
    }

    private static Intent token(String token) {
        return new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, token);
    }

    private static Intent recipients(String... ids) {
        return new Intent().putStringArrayListExtra(GameRequestDialog.EXTRA_RECIPIENTS, new ArrayList<>(Arrays.asList(ids)));
    }

    @Test
    public void facebookSignsInListsInvitesSharesAndSignsOut() throws Exception {
        game.FB_Login();
        // A cancelled sign-in reports ISFBLoginCancel; the next login, answered with token T1,
        // reports that token inside the parentheses.
        answer(facebookActivity(), Activity.RESULT_CANCELED, null);
        awaitUnity("FB.ISFBLoginCancel()");
        game.FB_Login();
        answer(facebookActivity(), Activity.RESULT_OK, token("T1"));
        awaitUnity("FB.ISFBLoginSuccess(T1)");

        answers.put("/me/friends", FRIENDS);
        game.FB_GetAuthFriendList(2);
        // No screen is answered here: with T1 already held, the activity fetches from the Graph
        // server without asking.
        facebookActivity();
        String friends = awaitUnity("FB.ISFBGetAuthFriendListComplete(");
        // Each friend becomes id, name and a pictureUrl taken from picture.data.url, with slashes
        // written as \/ by the JSON writer; the substring strips the callback name and its
        // parentheses.
        assertEquals("[{\"id\":\"1\",\"name\":\"Ann\",\"pictureUrl\":\"http:\\/\\/p\\/1\"},"
                + "{\"id\":\"2\",\"name\":\"Bo\",\"pictureUrl\":\"http:\\/\\/p\\/2\"}]",
                friends.substring(friends.indexOf('(') + 1, friends.length() - 1));
        // The count passed to FB_GetAuthFriendList becomes the limit query parameter.
        assertTrue(request("/me/friends").contains("limit=2"));
        assertTrue(request("/me/friends").contains("access_token=T1"));

        answers.put("/u1", "{\"id\":\"u1\",\"name\":\"Ann\"}");
        answers.put("/u2", "{\"id\":\"u2\",\"name\":\"Bo\"}");
        // Each id in the JSON array is fetched as /<id>, and the answers are joined into one array
        // in the given order.
        game.FB_GetUserInfoList("[\"u1\",\"u2\"]");
        facebookActivity();
        awaitUnity("FB.ISFBGetUserInfoListComplete([{\"id\":\"u1\",\"name\":\"Ann\"},{\"id\":\"u2\",\"name\":\"Bo\"}])");

        game.FB_SendInvite("join", "[\"f1\",\"f2\"]", false, 0);
        ShadowActivity.IntentForResult invite = answer(facebookActivity(), Activity.RESULT_OK, recipients("f1", "f2"));
        assertEquals(Arrays.asList("f1", "f2"), invite.intent.getStringArrayListExtra(GameRequestDialog.EXTRA_RECIPIENTS));
        // The recipients come back in list form, [f1, f2].
        awaitUnity("FB.ISFBSendInviteComplete([f1, f2])");

        game.FB_SendStory("gift", "obj1", "askfor", "[\"f3\"]");
        ShadowActivity.IntentForResult story = answer(facebookActivity(), Activity.RESULT_OK, recipients("f3"));
        // The action "askfor" reaches the request screen upper-cased.
        assertEquals("ASKFOR", story.intent.getStringExtra("action_type"));
        awaitUnity("FB.ISFBSendStoryComplete([f3])");

        // T1 holds only the read permissions, so sharing asks for publish_actions first.
        answers.put("/me/feed", "{\"id\":\"post1\"}");
        game.FB_ShareLink("http://example.org/x", "Title", "", "Look", true);
        ShadowActivity.IntentForResult publish = answer(facebookActivity(), Activity.RESULT_OK, token("T2"));
        // The extra sign-in asks for publish_actions alone, and its token T2, not T1, signs the
        // feed POST below.
        assertEquals(Arrays.asList("publish_actions"), publish.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        awaitUnity("FB.ISFBShareLinkComplete()");
        // The link is sent URL-encoded in the POST body.
        assertTrue(request("POST /me/feed").contains("link=http%3A%2F%2Fexample.org%2Fx"));
        assertTrue(request("POST /me/feed").contains("access_token=T2"));

        game.FB_Logout();
        // Logout still starts ISFBActivity, which is created here before the success message is
        // awaited.
        facebookActivity();
        awaitUnity("FB.ISFBLogoutSuccess()");
    }

    @Test
    public void withoutATokenTheShareSignsInFirst() throws Exception {
        answers.put("/me/friends", FRIENDS);
        // Called with no prior login and a count of 0.
        game.FB_GetAuthFriendList(0);
        ShadowActivity.IntentForResult signIn = answer(facebookActivity(), Activity.RESULT_OK, token("T3"));
        // The activity's first screen is the login, answered with T3.
        assertEquals(LoginManager.ACTION_LOGIN, signIn.intent.getAction());
        awaitUnity("FB.ISFBGetAuthFriendListComplete([{");
        // A count of 0 is sent as limit=1000.
        assertTrue(request("/me/friends").contains("limit=1000"));
        assertTrue(request("/me/friends").contains("access_token=T3"));
    }

    @Test
    public void unusableGraphAnswersGiveEmptyLists() throws Exception {
        // The only friend has no picture object.
        answers.put("/me/friends", "{\"data\":[{\"id\":\"1\",\"name\":\"Ann\"}]}");
        game.FB_Login();
        answer(facebookActivity(), Activity.RESULT_OK, token("T1"));
        game.FB_GetAuthFriendList(5);
        facebookActivity();
        // A friend without a picture gives an empty callback rather than a partial list.
        awaitUnity("FB.ISFBGetAuthFriendListComplete()");

        // No ids asks for the signed-in profile; /me answers an error here.
        game.FB_GetUserInfoList("[]");
        facebookActivity();
        assertEquals("FB.ISFBGetUserInfoListComplete()", awaitUnity("FB.ISFBGetUserInfoListComplete("));
        // The profile request still carries T1, although its answer is an error.
        assertTrue(request("GET /me?").contains("access_token=T1"));
    }
}
