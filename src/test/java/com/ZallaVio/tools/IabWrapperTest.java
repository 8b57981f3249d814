/*
 * Exercises iabWrapper, which reports billing events to the Unity object IAB as JSON messages, on
 * top of IabHelper. A billing service entry is registered with the package manager so setup
 * succeeds; the tests then parse the JSON inside each IAB.<method>(...) message, decode its Base64
 * purchase data, and check product queries, purchase results, inventory and consumption.
 */
package com.ZallaVio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Base64;

import com.ZallaVio.id.PluginTestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class IabWrapperTest extends PluginTestBase {
    /**
     * Purchase JSON returned as INAPP_PURCHASE_DATA; its productId matches the sku bought.
     */
    private static final String PURCHASE = "{\"productId\":\"sku1\",\"orderId\":\"o1\"}";

    private iabWrapper startWithBillingService() throws Exception {
        ResolveInfo billing = new ResolveInfo();
        billing.serviceInfo = new ServiceInfo();
        billing.serviceInfo.packageName = "com.android.vending";
        billing.serviceInfo.name = "BillingService";
        // Makes the billing bind intent resolve, which setup needs;
        // withoutABillingServiceNothingIsSetUp shows the opposite case.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND"), billing);
        iabWrapper wrapper = new iabWrapper("key", "IAB");
        // Setup reports ret as the string "true".
        assertTrue(awaitUnity("IAB.jcbOnIabSetupFinishedListener").contains("\"ret\":\"true\""));
        return wrapper;
    }

    private static JSONObject body(String message) throws Exception {
        // The JSON is everything between the first ( and the last ).
        return new JSONObject(message.substring(message.indexOf('(') + 1, message.lastIndexOf(')')));
    }

    private static List<String> messages(String method) {
        List<String> found = new ArrayList<>();
        for (String message : unityMessages())
            if (message.startsWith("IAB." + method + "("))
                found.add(message);
        return found;
    }

    private static String decoded(JSONObject entry) throws Exception {
        // JsData holds the Base64 of the purchase or SKU JSON.
        return new String(Base64.decode(entry.getString("JsData"), Base64.DEFAULT), "UTF-8");
    }

    /** The SKUs of each jcbOnQueryProductFinished message, largest batch first (they run in parallel). */
    private static List<List<String>> productBatches(int count) throws Exception {
        // Awaits up to 1000 more messages, because the batches report separately and in any order.
        for (int i = 0; i < 1000 && messages("jcbOnQueryProductFinished").size() < count; i++)
            awaitUnity("jcbOnQueryProductFinished");
        List<List<String>> batches = new ArrayList<>();
        for (String message : messages("jcbOnQueryProductFinished")) {
            JSONArray skus = body(message).getJSONObject("inventory").getJSONArray("sku");
            List<String> batch = new ArrayList<>();
            for (int i = 0; i < skus.length(); i++)
                batch.add(new JSONObject(decoded(skus.getJSONObject(i))).getString("productId"));
            batches.add(batch);
        }
        assertEquals(count, batches.size());
        // Sorting by size fixes the order the assertions expect.
        batches.sort((a, b) -> b.size() - a.size());
        return batches;
    }

    private JSONArray inventoryPurchases(iabWrapper wrapper) throws Exception {
        wrapper.queryInventory();
        List<String> sent = messages("jcbOnQueryInventoryFinished");
        // Reads the last inventory message, relying on queryInventory sending it before it
        // returns.
        return body(sent.get(sent.size() - 1)).getJSONObject("inventory").getJSONArray("purchase");
    }

    private ShadowActivity.IntentForResult purchase(iabWrapper wrapper) {
        // The request code is passed as text and parsed; the purchase screen is started with it.
        wrapper.purchase("sku1", "1001", "payload");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        assertEquals("sku1", started.intent.getStringExtra("sku"));
        return started;
    }

    @Test
    public void billingSetsUpQueriesBuysAndConsumes() throws Exception {
        iabWrapper wrapper = startWithBillingService();

        wrapper.queryProducts("p1,p2,p3,p4,p5,p6,p7");
        // Seven SKUs split into batches of at most five: p1 to p5, then p6 and p7.
        List<List<String>> batches = productBatches(2);
        assertEquals(5, batches.get(0).size());
        assertEquals("[p6, p7]", batches.get(1).toString());

        ShadowActivity.IntentForResult cancelled = purchase(wrapper);
        shadowOf(activity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        // A cancelled screen gives ret false.
        assertEquals(false, body(messages("jcbOnIabPurchaseFinished").get(0)).getBoolean("ret"));

        ShadowActivity.IntentForResult paid = purchase(wrapper);
        shadowOf(activity).receiveResult(paid.intent, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", PURCHASE).putExtra("INAPP_DATA_SIGNATURE", "sig"));
        JSONObject bought = body(messages("jcbOnIabPurchaseFinished").get(1));
        assertEquals(true, bought.getBoolean("ret"));
        assertEquals("sku1", bought.getString("productID"));
        assertEquals("sig", bought.getString("sign"));
        assertEquals(PURCHASE, new String(Base64.decode(bought.getString("purchaseJs"), Base64.DEFAULT), "UTF-8"));
        // desc is the purchase JSON with double quotes turned to single ones; purchaseJs is its
        // Base64.
        assertEquals(PURCHASE.replace('"', '\''), bought.getString("desc"));

        JSONArray owned = inventoryPurchases(wrapper);
        assertEquals(1, owned.length());
        assertEquals(PURCHASE, decoded(owned.getJSONObject(0)));

        // consume is given desc, the single-quoted form, and still finds the sku.
        wrapper.consume("inapp", bought.getString("desc"), "sig");
        assertEquals("true", body(messages("jcbOnConsumeFinishedListener").get(0)).getString("ret"));
        // The consumed sku leaves the inventory.
        assertEquals(0, inventoryPurchases(wrapper).length());
    }

    @Test
    public void queryProductsDropsRepeatsOnlyWithinABatch() throws Exception {
        iabWrapper wrapper = startWithBillingService();
        // A batch fills with five distinct SKUs, skipping repeats already in it; the final a
        // arrives after it is full and starts the next batch.
        wrapper.queryProducts("a,a,b,c,d,e,a");
        List<List<String>> batches = productBatches(2);
        assertEquals("[a, b, c, d, e]", batches.get(0).toString());
        assertEquals("[a]", batches.get(1).toString());
    }

    @Test
    public void purchaseNeedsANumericRequestCode() throws Exception {
        iabWrapper wrapper = startWithBillingService();
        try {
            // The non-numeric code throws NumberFormatException out of purchase before any screen
            // starts.
            wrapper.purchase("sku1", "abc", "payload");
            fail("a non-numeric request code was taken");
        } catch (NumberFormatException expected) {
        }
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void withoutABillingServiceNothingIsSetUp() throws Exception {
        // With no service resolving the bind intent, setup never reports.
        new iabWrapper("key", "IAB");
        assertTrue(messages("jcbOnIabSetupFinishedListener").isEmpty());
    }
}
