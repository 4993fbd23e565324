/*
 * Checks that ApiManager.appBilling posts a purchase to the stub server and passes the server's
 * verdict to its callback. The bill helper turns the asynchronous callback into a return value
 * through a one-slot queue. The stub server both records each billing request and decides which
 * purchase tokens count as paid.
 */
package com.mt.starpoll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.mt.starpoll.utils.ApiManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {
    private static Object[] bill(String userId, String productId, String purchaseToken) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // One slot is enough because each call fires the callback once; poll waits up to 15
        // seconds and returns null if the callback never comes.
        BlockingQueue<Object[]> answers = new ArrayBlockingQueue<>(1);
        new ApiManager(context).appBilling(userId, productId, purchaseToken,
                (result, code, message) -> answers.add(new Object[]{result, code, message}));
        return answers.poll(15, TimeUnit.SECONDS);
    }

    @Test
    public void appBillingPostsThePurchaseAndOnlyARecordedOneIsConfirmed() throws Exception {
        StubServers server = new StubServers().start();
        try {
            // Only purchases recorded here beforehand are confirmed with resultCode "1".
            server.recordPaidPurchase("user7", "point_100", "purchase-token-1");
            Object[] answer = bill("user7", "point_100", "purchase-token-1");

            assertEquals(ApiManager.API_SUCCESS, answer[0]);
            assertEquals(200, answer[1]);
            JSONObject json = new JSONObject((String) answer[2]);
            assertEquals("1", json.getString("resultCode"));
            assertEquals("point_100 결제가 확인되었습니다.", json.getString("resultMessage"));

            // Besides the product and token, the request carries the package name and device type
            // "1".
            Map<String, String> recorded = server.billings("user7").get(0);
            assertEquals("point_100", recorded.get("product_id"));
            assertEquals("purchase-token-1", recorded.get("purchase_token"));
            assertEquals("com.mt.starpoll", recorded.get("package_name"));
            assertEquals("1", recorded.get("device_type"));

            // An unrecorded token still yields API_SUCCESS; the refusal shows only in resultCode
            // and the message, and the request is still recorded as the user's second billing.
            Object[] unpaid = bill("user7", "point_100", "purchase-token-2");
            assertEquals(ApiManager.API_SUCCESS, unpaid[0]);
            JSONObject refused = new JSONObject((String) unpaid[2]);
            assertNotEquals("1", refused.getString("resultCode"));
            assertEquals("point_100 결제가 확인되지 않았습니다.", refused.getString("resultMessage"));
            assertEquals("purchase-token-2", server.billings("user7").get(1).get("purchase_token"));
        } finally {
            server.stop();
        }
    }
}
