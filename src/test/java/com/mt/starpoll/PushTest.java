/*
 * Checks the push wiring. The page's "lang" and "push" bridge messages, AwsSNSHelper and
 * FirebaseInstanceIDService together keep a single SNS topic subscription that follows the saved
 * language and the push setting, with their state kept through SharedPreferencesHelper. A stub
 * server started before each test and stopped after it records the subscriptions. The last test
 * checks how incoming data messages become a local notification.
 */
package com.mt.starpoll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.mt.starpoll.fcm.FirebaseInstanceIDService;
import com.mt.starpoll.utils.AwsSNSHelper;
import com.mt.starpoll.utils.SharedPreferencesHelper;
import com.mt.starpoll.webview.AndroidBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServers server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own stub server, so subscriptions recorded by one test do not carry
        // into the next.
        server = new StubServers().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Asserts there is exactly one subscription and returns it; its key is what the app saves as
     * its endpoint ARN and its value is the topic ARN.
     */
    private Map.Entry<String, String> onlySubscription() {
        Map<String, String> subscriptions = server.snsSubscriptions();
        assertEquals(1, subscriptions.size());
        return subscriptions.entrySet().iterator().next();
    }

    @Test
    public void languageAndPushMessagesManageTheTopicSubscription() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.main_web_view);
        AndroidBridge bridge = (AndroidBridge) shadowOf(webView).getJavascriptInterface("ScriptHandler");
        // The token is saved before the first lang message, because subscribing needs both a token
        // and a language.
        SharedPreferencesHelper.setFcmToken(context, "fcm-token-1");

        bridge.postMessage("{\"type\":\"lang\",\"value\":\"KOR\"}");
        Map.Entry<String, String> kor = onlySubscription();
        assertEquals(context.getString(R.string.korTopicArn), kor.getValue());
        assertEquals(kor.getKey(), SharedPreferencesHelper.getEndpointArn(context));
        assertEquals("KOR", SharedPreferencesHelper.getLanguage(context));
        // Repeating the same language keeps the same entry rather than adding a second.
        bridge.postMessage("{\"type\":\"lang\",\"value\":\"KOR\"}");
        assertEquals(kor, onlySubscription());

        // Switching language replaces the Korean subscription with the Vietnamese topic, still one
        // in total.
        bridge.postMessage("{\"type\":\"lang\",\"value\":\"VNM\"}");
        Map.Entry<String, String> vnm = onlySubscription();
        assertEquals(context.getString(R.string.vnmTopicArn), vnm.getValue());
        assertEquals(vnm.getKey(), SharedPreferencesHelper.getEndpointArn(context));
        assertEquals("VNM", SharedPreferencesHelper.getLanguage(context));

        // Push value 1 turns notifications off: the subscription is removed and getPushCheck
        // becomes false; value 0 below turns them back on.
        bridge.postMessage("{\"type\":\"push\",\"value\":1}");
        assertTrue(server.snsSubscriptions().isEmpty());
        assertFalse(SharedPreferencesHelper.getPushCheck(context));
        bridge.postMessage("{\"type\":\"app_setting\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // app_setting answers through fn_wekKitCallback, whose first argument is "1" while push is
        // off and "0" once it is on again.
        assertEquals("javascript:fn_wekKitCallback('1','1.4.2','')", shadowOf(webView).getLastLoadedUrl());

        bridge.postMessage("{\"type\":\"push\",\"value\":0}");
        assertTrue(SharedPreferencesHelper.getPushCheck(context));
        // Re-enabling push subscribes to the topic of the saved language, Vietnamese here.
        Map.Entry<String, String> again = onlySubscription();
        assertEquals(context.getString(R.string.vnmTopicArn), again.getValue());
        assertEquals(again.getKey(), SharedPreferencesHelper.getEndpointArn(context));
        bridge.postMessage("{\"type\":\"app_setting\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:fn_wekKitCallback('0','1.4.2','')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void snsErrorsAreLoggedNotThrown() {
        // Each call hits a failing case, namely an unknown topic ARN, an empty token and an empty
        // language; none may throw, and none may leave a subscription.
        AwsSNSHelper helper = new AwsSNSHelper(context);
        helper.unsubscribeTopic(context.getString(R.string.korTopicArn) + ":unknown");
        helper.createEndpoint("", "KOR"); // no FCM token yet
        helper.createEndpoint("fcm-token-3", ""); // no language saved yet
        assertTrue(server.snsSubscriptions().isEmpty());
    }

    @Test
    public void newTokenIsSavedAndSubscribedUnderKorean() {
        // With an empty token the language call saves no endpoint, so subscribing has to wait for
        // a token.
        new AwsSNSHelper(context).languageType("", "KOR"); // the page's lang before any FCM token
        assertEquals("", SharedPreferencesHelper.getEndpointArn(context));
        // A new token is saved and subscribed at once, here to the Korean topic.
        Robolectric.buildService(FirebaseInstanceIDService.class).create().get().onNewToken("fcm-token-2");
        assertEquals("fcm-token-2", SharedPreferencesHelper.getFcmToken(context));
        Map.Entry<String, String> kor = onlySubscription();
        assertEquals(context.getString(R.string.korTopicArn), kor.getValue());
        assertEquals(kor.getKey(), SharedPreferencesHelper.getEndpointArn(context));
    }

    @Test
    public void dataMessagesBecomeNotification9999() {
        FirebaseInstanceIDService service = Robolectric.buildService(FirebaseInstanceIDService.class).create().get();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A message with no data fields posts nothing under id 9999.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        assertNull(shadowOf(manager).getNotification(9999));

        Bundle data = new Bundle();
        data.putString("title", "투표 시작");
        data.putString("message", "새 투표가 열렸습니다");
        // With a title and a message, notification 9999 shows both, and its content intent opens
        // MainActivity.
        service.onMessageReceived(new RemoteMessage(data));
        Notification notification = shadowOf(manager).getNotification(9999);
        assertEquals("투표 시작", shadowOf(notification).getContentTitle().toString());
        assertEquals("새 투표가 열렸습니다", shadowOf(notification).getContentText().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
