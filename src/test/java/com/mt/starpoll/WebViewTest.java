/*
 * Checks MainActivity's WebView handling by calling the handlers the activity installed directly,
 * with no page running. Before each test a fresh activity is built and idled, and its WebView
 * client, chrome client and "ScriptHandler" bridge are read back from the WebView's shadow. Page
 * messages go in as JSON strings through the bridge's postMessage, always followed by a
 * main-looper idle so that posted work is done before anything is asserted. Outcomes are read from
 * Robolectric shadows: started intents, dialogs, loaded URLs, toasts, history and cookies.
 */
package com.mt.starpoll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.mt.starpoll.utils.SharedPreferencesHelper;
import com.mt.starpoll.webview.AndroidBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * Set once per test in startMainActivity; client, chrome and bridge are the objects
     * MainActivity itself put on the WebView, so the tests exercise the app's own handlers.
     */
    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;
    private WebChromeClient chrome;
    private AndroidBridge bridge;
    private String mainUrl;

    @Before
    public void startMainActivity() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling first lets start-up work posted to the main looper run; the intents and dialogs
        // it produced are then dropped, so each test sees only what its own steps cause.
        idle();
        shadowOf(activity).clearNextStartedActivities();
        ShadowDialog.reset();
        webView = activity.findViewById(R.id.main_web_view);
        client = shadowOf(webView).getWebViewClient();
        chrome = shadowOf(webView).getWebChromeClient();
        // The bridge is fetched by the name the page calls it by, and the tests call postMessage
        // on it directly instead of running JavaScript.
        bridge = (AndroidBridge) shadowOf(webView).getJavascriptInterface("ScriptHandler");
        mainUrl = activity.getString(R.string.main_url);
    }

    /**
     * Runs the tasks that are due on the main looper now, without moving the fake clock; tests
     * call it after every callback whose effects they check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment loading() {
        return activity.getFragmentManager().findFragmentById(R.id.loading_fragment);
    }

    /**
     * Pops one queued intent per call and gives null when none is left, which is how the tests
     * show that nothing was opened.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Sends one message as the page's postMessage would, then idles so the handler's looper work
     * has run before the caller asserts.
     */
    private void post(String json) {
        bridge.postMessage(json);
        idle();
    }

    /**
     * A main-frame GET with a gesture and no headers; only the URL changes between calls.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * A non-null response means the client replaced the load with its own response instead of
     * letting it go to the network; the tests count that as blocked.
     */
    private boolean blocked(String url) {
        return client.shouldInterceptRequest(webView, request(url)) != null;
    }

    /**
     * The receiver does nothing, so confirm or cancel only changes the JsResult's own state, which
     * the tests read back afterwards.
     */
    private static JsResult jsResult() {
        return new JsResult(result -> { });
    }

    @Test
    public void loadingShowsOnPageStartAndHidesOnFinishAuthPagesClearHistory() {
        client.onPageStarted(webView, mainUrl, null);
        idle();
        // The loading fragment is shown on every page start and hidden on every finish, and the
        // plain main page leaves history untouched.
        assertTrue(loading().isVisible());
        client.onPageFinished(webView, mainUrl);
        idle();
        assertFalse(loading().isVisible());
        assertFalse(shadowOf(webView).wasClearHistoryCalled());

        // The auth page is the main URL with the auth path appended; only finishing such a page
        // clears history.
        String authUrl = mainUrl + activity.getString(R.string.auth_url);
        client.onPageStarted(webView, authUrl, null);
        idle();
        client.onPageFinished(webView, authUrl);
        idle();
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertFalse(loading().isVisible());
    }

    @Test
    public void allowListStaysInsideOtherUrlsOpenOutsideAndTwitterBlocksGoogleAccounts() {
        // False means the WebView loads the URL itself, so no intent may be started for a path
        // under the main URL.
        assertFalse(client.shouldOverrideUrlLoading(webView, request(mainUrl + "vote")));
        assertNull(nextStarted());

        // A foreign link returns true and goes out as ACTION_VIEW with the URL unchanged.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://news.example/a")));
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://news.example/a", outside.getDataString());

        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://twitter.com/login")));
        // Google account pages are intercepted until an oauth2 URL has gone through the String
        // overload of shouldOverrideUrlLoading; afterwards the same sign-in URL passes, so the
        // order of these three lines matters.
        assertTrue(blocked("https://accounts.google.com/signin"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://accounts.google.com/o/oauth2"));
        assertFalse(blocked("https://accounts.google.com/signin"));

        // A link that no app takes stays unopened, and an https page loads no http content.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With activity checks on, Robolectric refuses to start an intent that nothing resolves;
        // the client must still return true and must not hand the link back to the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("unknownapp://open")));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    @Test
    public void contentBlockDomainsAreAddedAndRemoved() {
        // The list holds an empty entry between the two domains; both real domains become blocked
        // while the main URL stays loadable.
        post("{\"type\":\"addContentBlockDomains\",\"value\":[\"ads.example\",\"\",\"track.example\"]}");
        assertTrue(blocked("https://ads.example/banner.js"));
        assertTrue(blocked("https://track.example/p"));
        assertFalse(blocked(mainUrl));

        // Removing one domain unblocks only that one; the blank entry in the list changes nothing.
        post("{\"type\":\"removeContentBlockDomains\",\"value\":[\"ads.example\",\" \"]}");
        assertFalse(blocked("https://ads.example/banner.js"));
        assertTrue(blocked("https://track.example/p"));
    }

    @Test
    public void jsAlertAndConfirmAnswerThePage() {
        JsResult alert = jsResult();
        // Returning true tells the WebView that the app shows its own dialog and will settle the
        // JsResult later, when a button is pressed.
        assertTrue(chrome.onJsAlert(webView, mainUrl, "저장되었습니다", alert));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // getResult turns true only once confirm has been called, so this proves the positive
        // button answered the page.
        assertTrue(alert.getResult());

        JsResult confirmed = jsResult();
        chrome.onJsConfirm(webView, mainUrl, "삭제할까요?", confirmed);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(confirmed.getResult());

        JsResult cancelled = jsResult();
        chrome.onJsConfirm(webView, mainUrl, "삭제할까요?", cancelled);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button cancels, which the shadow records; getResult alone would not tell a
        // cancel from an unanswered result.
        assertTrue(shadowOf(cancelled).wasCancelled());
    }

    @Test
    public void fileChooserHandsBackOneFileSeveralFilesOrNothing() {
        // A one-slot array lets the lambda store what the callback got; each answer overwrites it,
        // possibly with null.
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> received[0] = uris;
        Uri one = Uri.parse("content://media/images/1");
        Uri two = Uri.parse("content://media/images/2");

        assertTrue(chrome.onShowFileChooser(webView, callback, null));
        // receiveResult must get the very intent that was started for a result so the reply
        // reaches the pending chooser request.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A single pick arrives as the result intent's data and is handed over as a one-element
        // array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(one));
        assertArrayEquals(new Uri[]{one}, received[0]);

        chrome.onShowFileChooser(webView, callback, null);
        ClipData clip = ClipData.newRawUri("images", one);
        clip.addItem(new ClipData.Item(two));
        Intent several = new Intent();
        // Several picks arrive as ClipData and are handed over in clip order, here one then two.
        several.setClipData(clip);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{one, two}, received[0]);

        chrome.onShowFileChooser(webView, callback, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // A cancel still answers the callback, with null, so the page is not left waiting.
        assertNull(received[0]);

        // Picked with no file at all: the page still gets its answer.
        received[0] = new Uri[]{one};
        chrome.onShowFileChooser(webView, callback, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        // received was set non-null first, so null here shows the callback really ran for an OK
        // result that carried neither data nor a clip.
        assertNull(received[0]);
    }

    @Test
    public void fileChooserOffersTheCameraAndHandsBackItsPhoto() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.example";
        camera.activityInfo.name = "Camera";
        // Registering an app for image capture makes that intent resolvable, so the chooser can
        // offer a camera.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // As on a device, the public folders are in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The Pictures folder must exist before the chooser opens because the test expects the
        // photo file to be created there.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        Uri[][] received = new Uri[1][];

        chrome.onShowFileChooser(webView, uris -> received[0] = uris, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera intent is the first entry of the chooser's initial intents.
        Intent takePicture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, takePicture.getAction());
        // The output target is a content URI under the app's FileProvider authority, and its last
        // path segment names a file already present in Pictures.
        Uri photo = takePicture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        assertEquals("com.mt.starpoll.fileprovider", photo.getAuthority());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                photo.getLastPathSegment()).isFile());

        // The camera answers OK with no data at all; the photo URI prepared before launch is what
        // the page receives.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, received[0]);
    }

    @Test
    public void permissionMessageAsksAgainAndItsResultLoadsOrExplains() {
        // A permission message stores the first-run flag in preferences and asks for permission
        // again with request code 1.
        post("{\"type\":\"permission\",\"value\":\"1\"}");
        assertTrue(SharedPreferencesHelper.getFirstRunAppCheckKey(activity));
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        String[] permissions = {"android.permission.READ_MEDIA_IMAGES"};
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting reloads the main URL in the WebView.
        assertEquals(mainUrl, shadowOf(webView).getLastLoadedUrl());

        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        // After a denial the negative button opens this app's details page in system settings and
        // finishes the activity.
        denied.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.mt.starpoll", settings.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionCancelFinishes() {
        activity.onRequestPermissionsResult(1, new String[]{"android.permission.READ_MEDIA_IMAGES"},
                new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button of the same dialog only finishes: no settings page is opened.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void plainMessagesDoTheirWork() {
        post("{\"type\":\"email\",\"value\":\"help@site.example\"}");
        Intent email = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // An email message opens a SENDTO intent with a mailto URI built from the value.
        assertEquals("mailto:help@site.example", email.getDataString());

        SharedPreferencesHelper.setPushCheck(activity, true);
        post("{\"type\":\"app_setting\"}");
        // The page is answered by loading a javascript: URL that calls fn_wekKitCallback; the
        // expected string embeds the version 1.4.2, so it has to change with the app version.
        assertEquals("javascript:fn_wekKitCallback('0','1.4.2','')", shadowOf(webView).getLastLoadedUrl());

        post("{\"type\":\"open\",\"value\":\"https://notice.example/1\"}");
        // Both open and open_external start a view intent for the given URL.
        assertEquals("https://notice.example/1", nextStarted().getDataString());
        post("{\"type\":\"open_external\",\"value\":\"https://store.example/2\"}");
        assertEquals("https://store.example/2", nextStarted().getDataString());

        String lastLoaded = shadowOf(webView).getLastLoadedUrl();
        post("{\"type\":\"\"}");
        post("{\"type\":\"app_setting\"");
        assertNull(nextStarted());
        // An empty type and cut-off JSON are both ignored: nothing is started and the last loaded
        // URL stays the same.
        assertEquals(lastLoaded, shadowOf(webView).getLastLoadedUrl());

        post("{\"type\":\"app_exit\"}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appUpdateOpensTheStoreOrItsWebPage() {
        post("{\"type\":\"app_update\"}");
        // Without activity checks the market URI is started directly, with the package name as id.
        assertEquals("market://details?id=com.mt.starpoll", nextStarted().getDataString());

        // No store app: only a browser handles the web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checks on and only a browser registered for the https store page, the market URI
        // cannot resolve and the web page opens instead.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mt.starpoll"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        post("{\"type\":\"app_update\"}");
        assertEquals(web.getDataString(), nextStarted().getDataString());
    }

    @Test
    public void blockPressKeepsTheWebViewFromGoingBack() {
        // Two history entries make going back possible, so a missing goBack call can only come
        // from the block.
        shadowOf(webView).pushEntryToHistory(mainUrl);
        shadowOf(webView).pushEntryToHistory(mainUrl + "vote");
        // Value 0 blocks back: the press shows the back-key toast and never calls goBack; value 1
        // restores normal back navigation.
        post("{\"type\":\"block_press\",\"value\":0}");
        activity.onBackPressed();
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        assertEquals(activity.getString(R.string.back_key_press_msg), ShadowToast.getTextOfLatestToast());

        post("{\"type\":\"block_press\",\"value\":1}");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void cacheClearsEverythingAndSetsTheAppCookiesAgain() {
        CookieManager cookies = CookieManager.getInstance();
        String host = activity.getString(R.string.host_url);
        // A session cookie on the host shows whether the cache message also wipes cookies.
        cookies.setCookie(host, "session=abc");
        post("{\"type\":\"cache\"}");
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        // Afterwards the old session is gone and only the app cookies app_type=aos and
        // app_version=1.4.2 are set on the host again.
        String now = cookies.getCookie(host);
        assertFalse(now.contains("session=abc"));
        assertTrue(now.contains("app_type=aos"));
        assertTrue(now.contains("app_version=1.4.2"));
    }
}
