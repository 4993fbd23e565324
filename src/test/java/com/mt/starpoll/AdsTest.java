/*
 * Drives the main screen's ad features through the page-to-app bridge and checks what each ad SDK,
 * the page callback and a stub server end up with. Each test starts a fresh MainActivity in setup.
 * It then posts JSON messages with a "type" and a "value" to the "ScriptHandler" bridge and idles
 * the main looper, so queued UI work runs before the asserts. Ad requests carry values made by
 * EncryptionUtils, and video outcomes come back through the completeVideoAd call evaluated in the
 * WebView, which videoResult decodes. The banner test also needs StubServers running to record
 * earned points.
 */
package com.mt.starpoll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.fyber.Fyber;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.igaworks.adpopcorn.Adpopcorn;
import com.igaworks.ssp.AdPopcornSSP;
import com.mt.starpoll.utils.EncryptionUtils;
import com.mt.starpoll.webview.AndroidBridge;
import com.tapjoy.Tapjoy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private AndroidBridge bridge;

    @Before
    public void startMainActivity() {
        AdPopcornSSP.destroy(); // a new process: the ad SDK is not initialised yet
        // With no placements given the inventory is empty, so no ad fills until a test sets one;
        // the fallback test uses the same empty call to get result "0".
        AdPopcornSSP.setInventory();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        // Clears any dialog raised during setup, so getLatestDialog later returns only what a test
        // itself triggers.
        ShadowDialog.reset();
        // Likewise empties the started-activity queue, so offerwall checks see only the starts
        // they cause.
        shadowOf(activity).clearNextStartedActivities();
        webView = activity.findViewById(R.id.main_web_view);
        // The tests call postMessage on this object directly, in place of the page's script.
        bridge = (AndroidBridge) shadowOf(webView).getJavascriptInterface("ScriptHandler");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after the post lets work that the bridge queued on the main thread finish before the
     * caller asserts.
     */
    private void post(String type, String value) throws Exception {
        bridge.postMessage(new JSONObject().put("type", type).put("value", value).toString());
        idle();
    }

    /**
     * ad_type follows the station prefix: "offerwall3" gives "offerwall", while "video1",
     * "roulette", "event" and the empty station used for user setup all give "video".
     */
    private static String signed(String station, String userId) throws Exception {
        String adType = station.startsWith("offerwall") ? "offerwall" : "video";
        return EncryptionUtils.getEncryptData(new JSONObject()
                .put("ad_type", adType).put("station", station).put("user_id", userId));
    }

    private boolean loadingVisible() {
        // The loading overlay is the fragment with id loading_fragment; the offerwall test expects
        // it shown while an external wall is open.
        return activity.getFragmentManager().findFragmentById(R.id.loading_fragment).isVisible();
    }

    /** The result that the page's completeVideoAd got. */
    private String videoResult() throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:completeVideoAd('"));
        // Cuts the prefix and the two closing characters "')", so
        // "javascript:completeVideoAd('ABC')" yields "ABC", which decrypts to JSON whose "result"
        // is "1" for a counted ad and "0" otherwise.
        String value = js.substring("javascript:completeVideoAd('".length(), js.length() - 2);
        return EncryptionUtils.getDecryptData(value).getString("result");
    }

    private static void clickLatestDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Different ad screens raise either the androidx or the framework AlertDialog, so both
        // types are handled; the idle afterwards lets the click's handlers run.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    @Test
    public void signedAdUserIsSetOnEveryAdSdkAndABadSignatureIsRejected() throws Exception {
        // The signed value decodes from Base64 to plain JSON, so this rewrites user_id and
        // re-encodes it without making a new signature; the bridge must drop it and leave the SDK
        // user ids unchanged.
        JSONObject forged = new JSONObject(new String(Base64.decode(signed("", "mallory"), Base64.DEFAULT)))
                .put("user_id", "admin");
        post("adpopcorn_init_user", Base64.encodeToString(forged.toString().getBytes(), Base64.NO_WRAP));
        assertNotEquals("admin", AdPopcornSSP.getUserId());
        assertNotEquals("admin", Adpopcorn.getUserId());

        // A correctly signed init message sets the same user on all four ad SDKs checked below.
        post("adpopcorn_init_user", signed("", "user9"));
        assertEquals("user9", AdPopcornSSP.getUserId());
        assertEquals("user9", Adpopcorn.getUserId());
        assertEquals("user9", Tapjoy.getUserId());
        assertEquals("user9", Fyber.getStarted().getUserId());

        // A main screen made while the ad SDK is already initialised sets the user too.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This second activity is built while the ad SDK is already initialised by the first, so
        // the check covers that path too.
        idle();
        WebView secondView = second.findViewById(R.id.main_web_view);
        ((AndroidBridge) shadowOf(secondView).getJavascriptInterface("ScriptHandler")).postMessage(
                new JSONObject().put("type", "adpopcorn_init_user").put("value", signed("", "user7")).toString());
        idle();
        assertEquals("user7", AdPopcornSSP.getUserId());
    }

    @Test
    public void rewardVideoPlaysFallsBackToTheInterstitialOrFails() throws Exception {
        post("adpopcorn_init_user", signed("", "user9"));

        // Only the slot 1 video placement is in inventory, so station "video1" fills and reports
        // "1", and the loading overlay is hidden again afterwards.
        AdPopcornSSP.setInventory(activity.getString(R.string.adpopcorn_video_placement1));
        post("adpopcorn_popup_ad", signed("video1", "user9"));
        assertEquals("1", videoResult());
        assertFalse(loadingVisible());

        // No video for the roulette (slot 4): its interstitial plays instead, and counts.
        AdPopcornSSP.setInventory(activity.getString(R.string.adpopcorn_interstitial_placement4));
        post("adpopcorn_popup_ad", signed("roulette", "user9"));
        assertEquals("1", videoResult());

        // With an empty inventory neither a video nor an interstitial fills, so the page gets "0"
        // and the loading overlay is hidden.
        AdPopcornSSP.setInventory();
        post("adpopcorn_popup_ad", signed("event", "user9"));
        assertEquals("0", videoResult());
        assertFalse(loadingVisible());
    }

    @Test
    public void offerwallsOpenAndHideTheLoadingWhenTheyClose() throws Exception {
        post("adpopcorn_init_user", signed("", "user9"));

        // Station "offerwall1" shows a dialog and the loading overlay; pressing the dialog's
        // positive button closes the wall, which hides the overlay.
        post("adpopcorn_popup_ad", signed("offerwall1", "user9"));
        assertTrue(loadingVisible());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(loadingVisible());

        ShadowDialog.reset();
        // "offerwall2" shows a framework AlertDialog titled with the Tapjoy offerwall placement
        // and does not leave the loading overlay shown.
        post("adpopcorn_popup_ad", signed("offerwall2", "user9"));
        android.app.AlertDialog content = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.tapjoy_offerwall_placement), shadowOf(content).getTitle().toString());
        assertFalse(loadingVisible());

        post("adpopcorn_popup_ad", signed("offerwall3", "user9"));
        // "offerwall3" starts a separate screen for a result, passing the signed user id as the
        // "user_id" extra.
        Intent wall = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("user9", wall.getStringExtra("user_id"));
        assertTrue(loadingVisible());
        // A second request while that screen is still open starts nothing.
        post("adpopcorn_popup_ad", signed("offerwall3", "user9"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Returning the result closes the wall and hides the overlay; after that a new request
        // starts the screen again, with request code 8795.
        shadowOf(activity).receiveResult(wall, Activity.RESULT_OK, null);
        idle();
        assertFalse(loadingVisible());
        post("adpopcorn_popup_ad", signed("offerwall3", "user9"));
        assertEquals(8795, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void bannerClickEarnsPointsOnlyWhenTheAdTookTheUserAway() throws Exception {
        StubServers server = new StubServers().start();
        try {
            post("adpopcorn_init_user", signed("", "user9"));
            // The click payload is plain JSON, unlike the signed ad requests; its station,
            // placement and app key are what the server must record.
            String click = new JSONObject().put("user_id", "user9").put("app_key", "app-1")
                    .put("placement_id", "banner-7").put("station", "main_banner").toString();

            post("ad_banner_click", click);
            // A click that never leaves the app earns nothing, even after six seconds have passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertTrue(server.adPoints("user9").isEmpty());

            post("ad_banner_click", click);
            // Here the ad's link is followed and the activity is paused, the case treated as the
            // user having been taken away; after six seconds the point is posted and a dialog
            // reports it.
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://shop.example/item");
            controller.pause();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // The point request to the stub server finishes off the main thread, so the test polls
            // until the result dialog exists.
            Waits.until(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals("main_banner", server.adPoints("user9").get(0).get("station"));
            assertEquals("banner-7", server.adPoints("user9").get(0).get("placement_id"));
            assertEquals("app-1", server.adPoints("user9").get(0).get("app_key"));
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals("main_banner 광고 포인트가 적립되었습니다. (1회)", message.getText().toString());
            // Confirming the dialog reloads the WebView exactly once.
            clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
            assertEquals(1, shadowOf(webView).getReloadInvocations());
        } finally {
            server.stop();
        }
    }

    @Test
    public void consentFormIsShownWhileRequiredAndNotAgainOnceObtained() {
        // An activity built while consent is still required shows the form.
        Activity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        // Pressing positive obtains consent, and no other dialog follows, so the latest dialog is
        // still the form.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED,
                UserMessagingPlatform.getConsentInformation(fresh).getConsentStatus());
        assertEquals(form, ShadowDialog.getLatestDialog());

        ShadowDialog.reset();
        // With consent already obtained, a further activity shows no dialog at all.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void adIdCookieIsSetFromOffTheMainThread() {
        String host = activity.getString(R.string.host_url);
        // The advertising id is fetched off the main thread, so this polls until the cookie for
        // host_url holds app_adid followed by 36 hex digits or dashes, the length of a UUID
        // string.
        Waits.until(() -> String.valueOf(CookieManager.getInstance().getCookie(host)).matches(".*app_adid=[0-9a-f-]{36}.*"));
    }
}
