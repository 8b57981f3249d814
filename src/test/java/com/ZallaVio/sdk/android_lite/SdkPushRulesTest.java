/*
 * Checks two rules of the push code under Robolectric: a push intent whose extras bundle is empty
 * posts no notification, and HttpReqTask sends its fields as a form-encoded UTF-8 POST and logs
 * the answer. The second test runs a JDK HttpServer on a free local port and captures its single
 * request in a one-slot queue, where one string comparison checks it.
 */
package com.zallavio.sdk.android_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ZallaVio.id.PluginTestBase;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SdkPushRulesTest extends PluginTestBase {
    @Test
    public void anIntentWithEmptyExtrasPostsNothing() {
        Intent empty = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(new Bundle());
        // The service is built and created, then onHandleIntent is called directly with the same
        // intent, so the check runs synchronously with no service queue.
        Robolectric.buildIntentService(ISGCMIntentService.class, empty).create().get().onHandleIntent(empty);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void httpReqTaskPostsItsFieldsFormEncoded() throws Exception {
        BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/register", exchange -> {
            // Method, Content-Type and body are joined with spaces so one assertEquals checks all
            // three.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + readAll(exchange.getRequestBody()));
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/register";
            new HttpReqTask(activity).setUrl(url).addPostData("platform", "Android").addPostData("push_id", "a b&é")
                    .addPostData("phone_number", null).execute(new String[0]);
            // Worked example: "a b&é" becomes a+b%26%C3%A9 (space to +, & escaped, é as its two
            // UTF-8 bytes), and the null phone_number goes out as an empty value. poll waits up to
            // 10 seconds and gives null if no request came.
            assertEquals("POST application/x-www-form-urlencoded; charset=UTF-8 platform=Android&push_id=a+b%26%C3%A9&phone_number=",
                    received.poll(10, TimeUnit.SECONDS));
            // The answer's log line may appear after the request arrives, so it is polled for
            // rather than read at once.
            waitFor("the logged answer", () -> !logs("HttpReqTask").isEmpty());
            assertTrue(logs("HttpReqTask").get(0).endsWith("answered 200: ok"));
        } finally {
            // stop(0) frees the port at once, also when an assertion failed.
            server.stop(0);
        }
    }
}
