package com.mt.starpoll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.mt.starpoll.webview.AndroidBridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInShareTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private AndroidBridge bridge;
    private String mainUrl;

    @Before
    public void startMainActivity() {
        start(null);
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        shadowOf(activity).clearNextStartedActivities();
        webView = activity.findViewById(R.id.main_web_view);
        bridge = (AndroidBridge) shadowOf(webView).getJavascriptInterface("ScriptHandler");
        mainUrl = activity.getString(R.string.main_url);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastLoaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Plays the service's part: answers the screen that the app started for a result. */
    private Intent answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
        return started.intent;
    }

    private Intent share(String type) throws Exception {
        JSONObject value = new JSONObject().put("url", "/vote/12").put("type", type)
                .put("title", "&#034;최고의 무대&#034;").put("description", "오늘&#39;s 투표")
                .put("img", "https://img.example/12.png");
        bridge.postMessage(new JSONObject().put("type", "share").put("value", value.toString()).toString());
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private String shortLinkTarget(String shortLink) {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(shortLink));
        return FirebaseDynamicLinks.getInstance().getDynamicLink(open).getResult().getLink().toString();
    }

    @Test
    public void facebookLoginPostsTheTokenOrShowsCancelAndError() {
        bridge.loginFacebook();
        answer(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token-1"));
        PostRecordingWebView posted = Shadow.extract(webView);
        assertEquals(mainUrl + "login/facebook/callback", posted.postedUrl);
        assertEquals("token=fb-token-1", posted.postedData);

        bridge.loginFacebook();
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.native_popup_cancel), ShadowToast.getTextOfLatestToast());

        bridge.loginFacebook();
        answer(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "네트워크 오류"));
        assertEquals("네트워크 오류", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleLoginSignsOutThenInAndReportsToThePage() {
        bridge.startGoogleLogin();
        bridge.startGoogleLogin();
        idle();
        Intent signIn = answer(Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInClient.EXTRA_ID_TOKEN, "id'token")
                .putExtra(GoogleSignInClient.EXTRA_EMAIL, "fan@site.example"));
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("javascript:nativeCallback('startGoogleLogin', 'success&&&id\\u0027token')", lastLoaded());

        bridge.startGoogleLogin();
        idle();
        answer(Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInClient.EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        assertEquals("javascript:nativeCallback('startGoogleLogin', 'fail&&&cancel')", lastLoaded());

        bridge.startGoogleLogin();
        idle();
        answer(Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInClient.EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_FAILED));
        assertEquals("javascript:nativeCallback('startGoogleLogin', 'fail&&&error')", lastLoaded());
    }

    @Test
    public void lineLoginReportsSuccessCancelAndErrors() {
        bridge.startLineLogin();
        idle();
        Intent login = answer(Activity.RESULT_OK, new Intent().putExtra(LineLoginApi.EXTRA_ID_TOKEN, "line-id-token"));
        assertEquals(activity.getString(R.string.line_channel_id), login.getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID));
        assertEquals("javascript:nativeCallback('startLineLogin', 'success&&&line-id-token')", lastLoaded());

        bridge.startLineLogin();
        idle();
        answer(Activity.RESULT_OK, new Intent());
        assertEquals("javascript:nativeCallback('startLineLogin', 'fail&&&LINE Login Canceled by user.')", lastLoaded());

        bridge.startLineLogin();
        idle();
        answer(Activity.RESULT_OK, new Intent().putExtra(LineLoginApi.EXTRA_RESPONSE_CODE, "SERVER_ERROR")
                .putExtra(LineLoginApi.EXTRA_ERROR_MESSAGE, "maintenance"));
        assertTrue(lastLoaded(), lastLoaded().startsWith("javascript:nativeCallback('startLineLogin', 'fail&&&Login FAILED! (")
                && lastLoaded().contains("maintenance"));
    }

    @Test
    public void shareMakesAShortLinkAndHandsItToTheChosenService() throws Exception {
        Intent tweet = share("twitter");
        String shortLink = tweet.getData().getQueryParameter("url");
        assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?"));
        assertEquals(mainUrl + "vote/12", shortLinkTarget(shortLink));

        // Without KakaoTalk: the web sharer in the browser.
        Intent web = share("kakao");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        String template = web.getData().getQueryParameter("template_json");
        assertTrue(template, template.contains("\\\"최고의 무대\\\"") && template.contains("오늘's 투표"));

        PackageInfo kakaoTalk = new PackageInfo();
        kakaoTalk.packageName = "com.kakao.talk";
        shadowOf(activity.getPackageManager()).installPackage(kakaoTalk);
        assertEquals("com.kakao.talk", share("kakao").getPackage());

        share("facebook");
        Intent facebook = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShareDialog.ACTION_SHARE, facebook.getAction());
        assertEquals(mainUrl + "vote/12", shortLinkTarget(facebook.getStringExtra(ShareDialog.EXTRA_LINK)));
    }

    private static Intent dynamicLink(String host, String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + host + "/").buildUpon()
                .appendQueryParameter("link", link).build()).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /** What the system starts for a link opened outside the app, or null when no activity of the app takes it. */
    private ResolveInfo resolve(Intent link) {
        return activity.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
    }

    @Test
    public void deepLinksAreLoadedAfterTheFirstPageOrAtOnce() {
        assertNull(resolve(dynamicLink("links.other.example", mainUrl + "vote/3")));
        Intent link = dynamicLink("share-links.example", mainUrl + "vote/3");
        ResolveInfo resolved = resolve(link);
        assertEquals(MainActivity.class.getName(), resolved.activityInfo.name);
        start(link.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name));
        String authUrl = mainUrl + activity.getString(R.string.auth_url);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, authUrl);
        idle();
        assertEquals(authUrl, lastLoaded());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, mainUrl);
        idle();
        assertEquals(mainUrl + "vote/3", lastLoaded());

        controller.newIntent(dynamicLink("share-links.example", mainUrl + "vote/4"));
        idle();
        assertEquals(mainUrl + "vote/4", lastLoaded());

        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        idle();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, mainUrl + "vote/4");
        idle();
        assertEquals(mainUrl + "vote/4", lastLoaded());
        assertFalse(activity.getFragmentManager().findFragmentById(R.id.loading_fragment).isVisible());
    }
}
