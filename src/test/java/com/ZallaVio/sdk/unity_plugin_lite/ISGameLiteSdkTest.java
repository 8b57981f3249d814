/*
 * Checks the ISGameLite bridge methods that store the player profile in the default shared
 * preferences and build web pages, analytics hits, attribution calls and push registration from
 * it. Most checks read back what the code leaves behind: preference values, intents the test
 * activity started, lines captured from the GoogleAnalytics, AppsFlyer, HttpReqTask and
 * ISGCMRegistration logs, and messages sent to Unity. Several tests write game_uid straight into
 * the preferences, and the code reads it for report hashes and analytics uids.
 */
package com.zallavio.sdk.unity_plugin_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ZallaVio.id.PluginTestBase;
import com.zallavio.sdk.android_lite.ISGCMBroadcastReceiver;
import com.zallavio.sdk.android_lite.ISGCMIntentService;
import com.zallavio.sdk.android_lite.ISUtility;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ISGameLiteSdkTest extends PluginTestBase {
    private ISGameLite game;
    private SharedPreferences prefs;

    @Before
    public void createBridge() {
        game = new ISGameLite();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Consumes the next started intent; every page opens as ACTION_VIEW with its address as data.
     */
    private Uri nextPage() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void profileIsSavedAndPagesOpenWithIt() throws Exception {
        game.saveISgameUid("is1");
        game.saveLoginPlatform("fb");
        game.saveLoginUid("l1");
        game.saveClientId("c1");
        game.saveNickname("nick");
        game.saveAreaName("an");
        game.saveAreaId("a1");
        game.saveServerName("sn");
        game.saveLocale("zh_TW");
        game.saveGameVersion("1.0");
        game.saveGameBuild("7");
        prefs.edit().putString("game_uid", "g1").commit();
        // Each save method writes its own key, for example saveLocale to locale; all eleven are
        // checked in one joined string.
        assertEquals("is1|fb|l1|c1|nick|an|a1|sn|zh_TW|1.0|7", String.join("|", prefs.getString("is_game_uid", null),
                prefs.getString("login_platform", null), prefs.getString("login_uid", null), prefs.getString("client_id", null),
                prefs.getString("nickname", null), prefs.getString("area_name", null), prefs.getString("area_id", null),
                prefs.getString("server_name", null), prefs.getString("locale", null),
                prefs.getString("game_version", null), prefs.getString("game_build", null)));
        // The SDK version is reported as 1.2.2.
        assertEquals("1.2.2", ISUtility.getIntance(activity).getSKDVer());

        // With an empty argument the page URL is built from the saved locale and client id, plus
        // type=activity and global=1.
        game.showActivity("");
        assertEquals("https://www.gameportal.example/api-SdkRedirect.html?locale=zh_TW&client_id=c1&type=activity&global=1",
                nextPage().toString());
        game.showNews("");
        // showNews differs only in type=news.
        assertEquals("news", nextPage().getQueryParameter("type"));

        game.showReport("https://report.example/r", "slow");
        // showReport opens nothing until a server id is saved and the nickname is non-empty.
        assertNull("no report page before a server id is saved", shadowOf(activity).getNextStartedActivity());
        game.saveServerId("s1");
        game.saveNickname("");
        game.showReport("https://report.example/r", "slow");
        assertNull("no report page with an empty nickname", shadowOf(activity).getNextStartedActivity());
        game.saveNickname("nick");
        // The note is encoded into the query and decodes back unchanged, & and % included.
        game.showReport("https://report.example/r", "slow & 50% lag");
        Uri report = nextPage();
        assertEquals("/r", report.getPath());
        assertEquals("s1", report.getQueryParameter("server_id"));
        assertEquals("nick", report.getQueryParameter("nickname"));
        assertEquals("slow & 50% lag", report.getQueryParameter("note"));
        String ts = report.getQueryParameter("ts");
        // The hash is MD5 over client id, is_game_uid, game_uid and the page's own ts joined with
        // no separator (c1 + is1 + g1 + ts), printed as 32 lowercase hex digits; %032x restores
        // leading zeros that BigInteger drops.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("c1" + "is1" + "g1" + ts).getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), report.getQueryParameter("hash"));
    }

    @Test
    public void analyticsSendsToTheNamedOrDefaultTracker() throws Exception {
        prefs.edit().putString("game_uid", "u1").commit();
        game.initialGA("UA-1");
        game.initialGA("UA-1");
        List<String> hits = logs("GoogleAnalytics");
        // The repeat initialGA adds no hit: one call already gives two, install then launch, which
        // is why the other tests read their own hits from index 2.
        assertEquals(2, hits.size());
        assertTrue(hits.get(0).startsWith("tid=UA-1 ") && hits.get(0).contains("&ea=install"));
        assertTrue(hits.get(1).contains("&ea=launch") && hits.get(1).contains("&uid=u1"));

        game.addGATrackingCode("UA-2");
        // An empty tracker name sends to the first tracker, UA-1; naming UA-2 sends to the one
        // added by addGATrackingCode.
        game.sendGATrackEvent("shop", "buy", "gem", 5, true, false, 0, "");
        game.sendGATimeEvent("load", "map", 120, "", false, false, 30, "UA-2");
        game.sendGATrackScreen("Main", true, 0, "");
        game.sendGAException(true, "boom", false, 0, "UA-2");
        // An event with no category and a screen with no name send nothing, so six hits remain.
        game.sendGATrackEvent("", "buy", "gem", 5, false, false, 0, "");
        game.sendGATrackScreen("", false, 0, "");
        hits = logs("GoogleAnalytics");
        assertEquals(6, hits.size());
        // The value 5 appears as ev=5, and this call's flags give ni=1.
        assertTrue(hits.get(2), hits.get(2).startsWith("tid=UA-1 ") && hits.get(2).contains("&ev=5") && hits.get(2).contains("&ni=1"));
        // A timing of 120 becomes utt=120, and the 30 becomes sessionTimeout=30.
        assertTrue(hits.get(3), hits.get(3).startsWith("tid=UA-2 ") && hits.get(3).contains("&utt=120")
                && hits.get(3).contains("sessionTimeout=30") && hits.get(3).contains("&uid=u1"));
        assertTrue(hits.get(4), hits.get(4).contains("&cd=Main") && hits.get(4).contains("&sc=start"));
        assertTrue(hits.get(5), hits.get(5).startsWith("tid=UA-2 ") && hits.get(5).contains("&exd=boom") && hits.get(5).contains("&exf=1"));
    }

    @Test
    public void analyticsTakesZeroAsNoValue() {
        game.initialGA("UA-1");
        // A value of 0 is left out of the event hit, as is a session timeout of 0.
        game.sendGATrackEvent("shop", "buy", "", 0, false, false, 0, "");
        // A timing of 0 is not sent at all.
        game.sendGATimeEvent("load", "map", 0, "", false, false, 0, "");
        List<String> hits = logs("GoogleAnalytics");
        assertEquals("the timing with no time is not sent", 3, hits.size());
        assertFalse(hits.get(2).contains("&ev=") || hits.get(2).contains("sessionTimeout"));
    }

    @Test
    public void analyticsSetsTheUidOnlyWhenItIsNewAndNotEmpty() {
        game.initialGA("UA-1");
        // No game_uid yet, so the hit has no uid.
        game.sendGATrackEvent("c", "a", "", 0, false, false, 0, "");
        prefs.edit().putString("game_uid", "u1").commit();
        game.sendGATrackEvent("c", "a", "", 0, false, false, 0, "");
        // An empty game_uid keeps the earlier u1 instead of clearing it.
        prefs.edit().putString("game_uid", "").commit();
        game.sendGATrackEvent("c", "a", "", 0, false, false, 0, "");
        // A different non-empty uid replaces it.
        prefs.edit().putString("game_uid", "u2").commit();
        game.sendGATrackEvent("c", "a", "", 0, false, false, 0, "");
        List<String> hits = logs("GoogleAnalytics");
        assertFalse(hits.get(2).contains("&uid"));
        assertTrue(hits.get(3).contains("&uid=u1"));
        assertTrue(hits.get(4).contains("&uid=u1"));
        assertTrue(hits.get(5).contains("&uid=u2"));
    }

    @Test
    public void attributionKeepsConversionDataAndTracksEvents() throws Exception {
        // In a fresh run the conversion data reports af_status Organic.
        assertEquals("Organic", new JSONObject(game.AF_getConversionData()).getString("af_status"));
        game.AF_trackEvent("purchase", "{\"price\":3}");
        game.AF_trackEvent("open", "not json");
        List<String> tracked = logs("AppsFlyer");
        // A JSON value string is logged as a map; text that is not JSON gives an empty map instead
        // of an error.
        assertEquals("trackEvent purchase {price=3}", tracked.get(tracked.size() - 2));
        assertEquals("trackEvent open {}", tracked.get(tracked.size() - 1));
    }

    @Test
    public void sdkPushRegistersReportsAndNotifies() throws Exception {
        game.SetRequestCallback("SDK");
        game.saveGameUid("u1");
        // saveGameUid reports its start and, once registration ends, the new registration id as
        // the last word of the log message.
        awaitUnity("SDK.SDKLog(: message: SDK Start saveGameUid)");
        String finished = awaitUnity("SDK.SDKLog(: message: SDK  OK: Registration is finished: ");
        // The id sits between the last space and the closing parenthesis.
        String id = finished.substring(finished.lastIndexOf(' ') + 1, finished.length() - 1);
        waitFor("the device info POST", () -> !logs("HttpReqTask").isEmpty());
        assertEquals("u1", prefs.getString("game_uid", null));
        // The id is kept in the ISGCMRegistration preferences under IS_Registration_ID.
        assertEquals(id, activity.getSharedPreferences("ISGCMRegistration", Context.MODE_PRIVATE).getString("IS_Registration_ID", null));
        game.saveGameUid("u1");
        assertTrue("the same uid keeps the stored registration", logs("ISGCMRegistration").contains("No open new register."));
        // The device info is POSTed to the push service address, and the log records that request
        // as failed.
        assertTrue(logs("HttpReqTask").toString(), logs("HttpReqTask").get(0)
                .startsWith("https://oauth.push-service.example/deviceinfo_PushRegister.html failed"));

        // The receiver hands the push on to ISGCMIntentService; the test then runs that service
        // itself with startCommand and waits, since the notification may appear later.
        Intent started = receivePush(new ISGCMBroadcastReceiver(), new Intent().putExtra("message_content", "hello"));
        assertEquals(ISGCMIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(ISGCMIntentService.class, started).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> shadowOf(notifications).size() > 0);
        // The message_content extra becomes the text of notification id 1, titled Unity Game.
        assertEquals("hello", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());
        assertEquals("Unity Game", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());
    }
}
