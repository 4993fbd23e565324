/*
 * Runs the app's single WebView and serves as the native side of its page. It configures the
 * WebView, loads the main or auth page, and carries out the JSON commands that webViewNoti
 * receives through the AndroidBridge object, which is registered as ScriptHandler. Results go back
 * to the page through AndroidBridge completion calls or by evaluating page functions such as
 * completeVideoAd. Activity fields tie the flows together: Firebase callbacks fill the
 * dynamic-link fields, which are read after a page finishes; commands and navigation set the
 * ad-click flags, which a delayed timer reads; and commands and navigation edit mDisallowDomains,
 * which request interception reads.
 */
package com.mt.starpoll;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.WindowInsetsControllerCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.util.Strings;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.igaworks.ssp.AdPopcornSSP;
import com.igaworks.ssp.part.hybrid.AdPopcornSSPJsBridge;
import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.common.util.KakaoCustomTabsClient;
import com.kakao.sdk.share.ShareClient;
import com.kakao.sdk.share.WebSharerClient;
import com.kakao.sdk.template.model.Content;
import com.kakao.sdk.template.model.FeedTemplate;
import com.kakao.sdk.template.model.Link;
import com.kakao.sdk.user.UserApiClient;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.mt.starpoll.ad.ApHelper;
import com.mt.starpoll.ad.ApRewardVideoListener;
import com.mt.starpoll.ad.DtHelper;
import com.mt.starpoll.ad.TapjoyHelper;
import com.mt.starpoll.billing.BillingManager;
import com.mt.starpoll.utils.ApiManager;
import com.mt.starpoll.utils.AwsSNSHelper;
import com.mt.starpoll.utils.CLog;
import com.mt.starpoll.utils.EncryptionUtils;
import com.mt.starpoll.utils.SharedPreferencesHelper;
import com.mt.starpoll.utils.Utils;
import com.mt.starpoll.webview.AndroidBridge;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class MainActivity extends AppCompatActivity {

    private String TAG = "MainActivity";

    private WebView webView;
    private LoadingFragment mLoadingFragment;
    private AndroidBridge mAndroidBridge;
    /**
     * Created while the activity is constructed on the main thread, so every runnable posted here
     * runs on the UI looper. webViewNoti uses it to move WebView, ad-helper and finish calls onto
     * that thread.
     */
    private final Handler handler = new Handler();
    private EncryptionUtils mEncryptionUtils = new EncryptionUtils();
    /**
     * Set by the block_press command. True lets the back key walk WebView history first; false
     * sends every back press straight to mBackPressHandler.
     */
    private boolean webViewCanBack = true;
    private BackPressHandler mBackPressHandler;

    // 동적 링크 상태 처리
    // 0 정상 처리 안함
    // 1 생성 확인중
    // 2 생성 확인 완료
    private int mDynamicLinksState = 0;
    /**
     * Deep link resolved from the launching intent. It is held until dynamicLinksCheck loads it,
     * then set back to null so it opens only once.
     */
    private String mDynamicLinksString = null;
    /**
     * Counts the one-second waits dynamicLinksCheck has spent while the lookup is still pending
     * (state 1). Once it has passed 3, the pending link is abandoned.
     */
    private int mDynamicLinksCheckCnt = 0;
    /**
     * Set by onPageStarted for the auth and nickname-edit pages and consumed in onPageFinished.
     * History is cleared once that page has loaded, so back cannot return to pages visited before
     * it.
     */
    private boolean mIsClearHistory = false;

    // ump 관련
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;

    // ad 관련
    private TapjoyHelper mTapjoyHelper;
    private ApHelper mApHelper;
    private DtHelper mDtHelper;
    private BillingManager mBillingManager;
    /**
     * User id delivered by the adpopcorn_init_user command. It is passed to all three ad helpers
     * and compared against the user_id in ad_banner_click payloads.
     */
    private String adUserId;
    // 광고 리워드 클릭여부
    private boolean isAdClicked = false;
    // 광고 팝업 팝업생성 여부
    private boolean isAdPopup = false;
    // 앱 포그라운드 여부
    private boolean isAppInForeground = true;
    // ap
    private String mAdAppKey ="";
    /**
     * These three fields hold the ids from the last matching ad_banner_click. The five-second
     * reward timer reads them when it calls sendAdPoint.
     */
    private String mAdPlaceMentId ="";
    private String mStation ="";

    // facebook
    CallbackManager callbackManager = CallbackManager.Factory.create();
    /**
     * Kept apart from callbackManager: this manager receives Facebook login results, the other
     * receives share-dialog results. onActivityResult forwards every result it does not claim
     * itself to both.
     */
    CallbackManager fbLoginCallbackManager = CallbackManager.Factory.create();
    ShareDialog shareDialog;

    // google login - 타일 클릭시 연달아서 반응하는경우 처리용
    private boolean mIsShowGoogleLogin = false;

    // line 로그인
    private ActivityResultLauncher<Intent> mResultLineLoginLauncher;

    // google 로그인
    private ActivityResultLauncher<Intent> mResultGoogleLoginLauncher;
    GoogleSignInClient mGoogleSignInClient = null;

    /**
     * Hosts whose requests shouldInterceptRequest answers with an empty body. The set is
     * synchronized because that callback runs on a WebView worker thread, while commands and
     * navigation add and remove entries from other threads.
     */
    private Set<String> mDisallowDomains = Collections.synchronizedSet(new HashSet<>());

    /**
     * Pending answer for the page's file input. It must get exactly one value, with null meaning
     * cancelled, before the WebView will open another chooser.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * FileProvider URI of the file prepared for a camera capture. getResultUri reads it back when
     * the chooser returns without a data URI.
     */
    private String mCameraPhotoPath;
    /**
     * Request code of the file chooser. onActivityResult sends OK results with this code to
     * mFilePathCallback and treats every other outcome as a cancel.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    private static final String TYPE_IMAGE = "image/*";

    /**
     * Setup runs in this order: the Kakao SDK and ad helpers, then the WebView (which creates
     * mAndroidBridge), Facebook callbacks, the deep-link lookup, the first page load, consent, and
     * finally the login launchers. The launchers must be registered during onCreate, because
     * registerForActivityResult refuses registration once the activity has started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        CLog.d(TAG, "onCreate in");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        View view = getWindow().getDecorView();
        WindowInsetsControllerCompat wic = new WindowInsetsControllerCompat(getWindow(), view);
        // Dark status-bar icons, which suit the white bar set below on versions before Android 11.
        wic.setAppearanceLightStatusBars(true);
        // below API 30, set the status bar color to white
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
            getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
        }

        mBackPressHandler = new BackPressHandler(this);

        // kakao 세팅
        KakaoSdk.init(this, getString(R.string.kakao_app_key));

        // ad 초기화
        adInit();

        // 로딩 페이지 설정
        mLoadingFragment = (LoadingFragment) getFragmentManager().findFragmentById(R.id.loading_fragment);
        // Hidden at launch; onPageStarted shows it again for every navigation, including the first
        // loadUrl below.
        mLoadingFragment.hideFragment();

        webView = findViewById(R.id.main_web_view);
        // Must run before any loadUrl, so the user agent, both JavaScript bridges, the clients and
        // the app cookies are in place for the first request; it also creates mAndroidBridge,
        // which the login callbacks use.
        webViewSetting();

        // 페이스북
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // Share outcomes are ignored; all three callbacks are empty.
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                    }
                    @Override
                    public void onCancel() {
                    }
                    @Override
                    public void onError(FacebookException error) {
                    }
                });
        // On success the access token is posted as the form body token=<value> to the
        // login/facebook/callback path under main_url, so the server finishes the login inside the
        // WebView's own session and cookies. Cancel and error only show a toast.
        LoginManager.getInstance().registerCallback(fbLoginCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e(TAG, "LoginResult - onSuccess");
                String loginUrl = getString(R.string.main_url) + "login/facebook/callback";
                String token = "token=" + loginResult.getAccessToken().getToken();
                webView.postUrl(loginUrl, token.getBytes());
            }

            @Override
            public void onCancel() {
                Toast.makeText(MainActivity.this, getString(R.string.native_popup_cancel), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // browser deepLinks
        mDynamicLinksState = 1;
        // State 1 marks the lookup as pending, so the first page to finish waits in
        // dynamicLinksCheck instead of hiding the loading screen at once. Both listeners below
        // move the state to 2, with or without a link.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
        .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
            @Override
            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                Uri deepLink = null;
                if (pendingDynamicLinkData != null) {
                    deepLink = pendingDynamicLinkData.getLink();
                }

                CLog.d(TAG, "onCreate deepLink = " + deepLink);

                if (deepLink != null) {
                    mDynamicLinksString = deepLink.toString();
                }

                // State 2 is set whether or not a link was found, so dynamicLinksCheck stops
                // waiting either way.
                mDynamicLinksState = 2;
            }
        })
        .addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                CLog.w(TAG, "onCreate getDynamicLink:onFailure", e);
                mDynamicLinksState = 2;
            }
        });

        // web 접속
        if (checkVerify(false)) {
            // Reached only when the media permission is already held. Otherwise the auth page
            // loads instead; on Android 13 and above checkVerify(false) still requests the
            // permission, and onRequestPermissionsResult loads this main page once every
            // permission is granted.
            webView.loadUrl(getString(R.string.main_url));
        }else{
            webView.loadUrl(getString(R.string.main_url) + getString(R.string.auth_url));
        }

        // ump 설정
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // The form is loaded only when the update reports that one is available. An update failure
        // is logged and the app continues without consent UI.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        CLog.d(TAG, "OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccess in");
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        if (consentInformation.isConsentFormAvailable()) {
                            CLog.d(TAG, "onConsentInfoUpdateSuccess isConsentFormAvailable true call loadForm");
                            loadForm();
                        } else {
                            CLog.d(TAG, "onConsentInfoUpdateSuccess isConsentFormAvailable false");
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                    // Handle the error.
                        CLog.d(TAG, "OnConsentInfoUpdateSuccessListener onConsentInfoUpdateFailure in - " + formError.getMessage());
                    }
                });

        // Cleared so ad_banner_click cannot match a user until adpopcorn_init_user supplies an id.
        adUserId = null;

        // 구글 로그인
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Only RESULT_OK results reach handleSignInResult. For any other result code the bridge is
        // not told, and mIsShowGoogleLogin is cleared only by the one-second timer in
        // googleSignIn.
        mResultGoogleLoginLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    int resultCode = result.getResultCode();

                    if (resultCode == RESULT_OK) {
                        Intent data = result.getData();
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        handleSignInResult(task);
                    }
                }
        );

        // Maps the LINE response to (isSuccess, resultData): SUCCESS gives the raw ID token, while
        // CANCEL and every other code give a readable message that includes the error data.
        // Results without RESULT_OK are not reported to the bridge.
        mResultLineLoginLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            if (result.getResultCode() == RESULT_OK) {
                                Intent data = result.getData();
                                LineLoginResult loginResult = LineLoginApi.getLoginResultFromIntent(data);

                                boolean isSuccess;
                                String resultData;

                                switch (loginResult.getResponseCode()) {

                                    case SUCCESS:
                                        // Login successful
                                        resultData = loginResult.getLineIdToken().getRawString();
                                        isSuccess = true;
                                        break;

                                    case CANCEL:
                                        // Login canceled by user
                                        resultData = "LINE Login Canceled by user.";
                                        isSuccess = false;
                                        Log.e("ERROR", "LINE Login Canceled by user.");
                                        Log.e("ERROR", loginResult.getErrorData().toString());
                                        break;

                                    default:
                                        // Login canceled due to other error
                                        resultData = "Login FAILED! " + "(" + loginResult.getErrorData().toString() + ")";
                                        isSuccess = false;
                                        Log.e("ERROR", "Login FAILED!");
                                        Log.e("ERROR", loginResult.getErrorData().toString());
                                }

                                // mAndroidBridge is already set, because webViewSetting ran
                                // earlier in onCreate and this callback can only fire later.
                                mAndroidBridge.completeLineLogin(isSuccess, resultData);
                            }
                        });
    }

    /**
     * Loads the consent form and shows it only while the status is REQUIRED. Each dismissal calls
     * loadForm again, so the form is offered repeatedly until the status leaves REQUIRED; after
     * that, a reload stores the form without showing it. Load failures are only logged.
     */
    private void loadForm() {
        CLog.d(TAG, "loadForm in");
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        CLog.d(TAG, "OnConsentFormLoadSuccessListener onConsentFormLoadSuccess in");
                    // The most recently loaded form is kept on the activity.
                    MainActivity.this.consentForm = consentForm;
                    if(MainActivity.this.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        CLog.d(TAG, "onConsentFormLoadSuccess getConsentStatus is REQUIRED");
                        consentForm.show(
                                MainActivity.this,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError formError) {
                                        CLog.d(TAG, "consentForm show onConsentFormDismissed in");
                                        if (MainActivity.this.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                            CLog.d(TAG, "consentForm getConsentStatus OBTAINED");
                                            // App can start requesting ads.
                                        }

                                        // Handle dismissal by reloading form.
                                        loadForm();
                                    }
                                });
                    }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // Handle the error.
                        CLog.d(TAG, "OnConsentFormLoadSuccessListener onConsentFormLoadFailure in");
                    }
                });
    }

    /**
     * Removes every cookie, then restores the app type and version cookies on host_url so the site
     * still recognises app requests after a cache reset. The context argument is not read; the
     * activity supplies the resources itself.
     */
    @SuppressWarnings("deprecation")
    private void clearCookies(Context context) {
        CLog.d(TAG, "Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        // flush writes the cookie store to persistent storage before the replacement cookies are
        // added.
        cookieManager.flush();

        String version = Utils.getAppVersion(this);
        String cookieType = getString(R.string.cookie_app_type) + "=aos; path=/";
        cookieManager.setCookie(getString(R.string.host_url), cookieType);
        String cookieName = getString(R.string.cookie_app_version) + "=" + version + "; path=/";
        cookieManager.setCookie(getString(R.string.host_url), cookieName);
    }

    @Override
    protected void onResume() {
        // Read by the ad-reward timer, which claims points only when the app has gone to the
        // background after an ad click.
        isAppInForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isAppInForeground = false;
    }

    @Override
    protected void onStop() {
        // Lifecycle calls are forwarded to the Tapjoy helper. adInit creates it in onCreate,
        // before onStart or onStop can run.
        mTapjoyHelper.onStop();
        super.onStop();
    }

    @Override
    protected void onStart() {
        mTapjoyHelper.onStart();
        super.onStart();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Releases the AdPopcorn SSP SDK together with the activity.
        AdPopcornSSP.destroy();
    }

    @Override
    public void onBackPressed() {
        // Walks WebView history only when block_press allows it and there is history; otherwise
        // mBackPressHandler decides what back does.
        if (webViewCanBack && webView.canGoBack()) {
            webView.goBack();
        } else {
            mBackPressHandler.onBackPressed();
        }
    }

    /**
     * Builds the three ad helpers. It is called in onCreate before the WebView exists, so they are
     * ready before the page can send its first ad command.
     */
    private void adInit(){
        // ad 초기화
        mTapjoyHelper = new TapjoyHelper(this);
        mApHelper = new ApHelper(this);
        mDtHelper = new DtHelper(this);
    }

    /**
     * Passes the GDPR flag to the AdPopcorn and DT helpers only; the Tapjoy helper is not given
     * it. The null checks allow a call before adInit has run.
     */
    private void setAdGdpr(boolean GdprType){
        //gdpr 적용설정
        if(mApHelper != null)
            mApHelper.setGdpr(GdprType);

        if(mDtHelper != null)
            mDtHelper.setGdpr(GdprType);
    }

    /**
     * Launches Google sign-in behind a one-second debounce. The flag blocks repeat calls until the
     * timer clears it, or until handleSignInResult clears it early. Example: two taps 300 ms apart
     * launch the screen once, and a third tap at 1.2 s launches it again.
     */
    public void googleSignIn() {

        CLog.d(TAG, "googleSignIn in");

        // 짧은 시간 내에 연속 클릭시 호출되는 경우 방어 처리
        if (mIsShowGoogleLogin) {
            return;
        }
        mIsShowGoogleLogin = true;

        // 1초뒤 상태 초기화 (짧은 시간 내에 연속 클릭이 아니면 상관없음)
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mIsShowGoogleLogin = false;
            }
        };

        Handler handler = new Handler();
        handler.postDelayed(runnable, 1000);

        // 시작
        if (mGoogleSignInClient != null) {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            mResultGoogleLoginLauncher.launch(signInIntent);
        } else {
            // With no client, failure is reported at once and the flag is cleared, so a later tap
            // can try again.
            mAndroidBridge.completeGoogleLogin(false, null);
            mIsShowGoogleLogin = false;
        }
    }

    /**
     * Signs out, then restarts googleSignIn once the sign-out task completes, whether it succeeded
     * or not. The next sign-in therefore starts without the previously signed-in account.
     */
    public void googleSignOut() {
        CLog.d(TAG, "googleSignOut in");
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        CLog.d(TAG, "signOut onComplete in");
                        googleSignIn();
                    }
                });
    }

    /**
     * Reduces the task to (isSuccess, resultData) for the bridge. A returned account gives true
     * with its ID token, which can be null when no token was issued. A null account gives false
     * with null. An ApiException gives false with "cancel" for SIGN_IN_CANCELLED and "error" for
     * every other code.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        boolean isSuccess;
        String resultData = null;

        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            if (account != null) {

                String idToken = account.getIdToken();

                String personName = account.getDisplayName();
                String personGivenName = account.getGivenName();
                String personFamilyName = account.getFamilyName();
                String personEmail = account.getEmail();
                String personId = account.getId();
                Uri personPhoto = account.getPhotoUrl();

                // 토큰 값은 로그에 남기지 않음
                CLog.d(TAG, "handleSignInResult:idToken " + (idToken != null));
                CLog.d(TAG, "handleSignInResult:personName " + personName);
                CLog.d(TAG, "handleSignInResult:personGivenName " + personGivenName);
                CLog.d(TAG, "handleSignInResult:personEmail " + personEmail);
                CLog.d(TAG, "handleSignInResult:personId " + personId);
                CLog.d(TAG, "handleSignInResult:personFamilyName " + personFamilyName);
                CLog.d(TAG, "handleSignInResult:personPhoto " + personPhoto);

                // The page receives only the ID token; the profile fields above are read only for
                // the log lines.
                resultData = idToken;
                isSuccess = true;
            } else {
                isSuccess = false;
            }
        } catch (ApiException e) {
            CLog.e(TAG, "signInResult:failed", e);
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                resultData = "cancel";
            } else {
                resultData = "error";
            }
            isSuccess = false;
        }

        mAndroidBridge.completeGoogleLogin(isSuccess, resultData);
        mIsShowGoogleLogin = false;
    }

    /**
     * Builds a LINE login intent with the channel id and nonce from resources, requesting OpenID
     * Connect and email scopes. It launches the intent through mResultLineLoginLauncher, whose
     * callback reports the outcome to the bridge.
     */
    public void lineSignIn() {

        // App to App login
        Intent loginIntent = LineLoginApi.getLoginIntent(
                webView.getContext(),
                getString(R.string.line_channel_id),
                new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.OPENID_CONNECT, Scope.OC_EMAIL))
                        // Nonce is required if the response type includes 'id_token'.
                        .nonce(getString(R.string.line_nonce))
                        .build());

        mResultLineLoginLauncher.launch(loginIntent);
    }

    /**
     * Returns true only when the image-read permission for this OS level is held. On Android 13
     * and above a missing READ_MEDIA_IMAGES is always requested, whatever permissionCheck says;
     * below that, READ_EXTERNAL_STORAGE is requested only when permissionCheck is true. Both
     * requests use code 1, which onRequestPermissionsResult expects.
     */
    private boolean checkVerify(boolean permissionCheck){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                String[] PERMISSIONS = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_MEDIA_IMAGES};
                // 권한 없음
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                return false;
            }
        } else {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] PERMISSIONS = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};
                // 권한 없음
                if(permissionCheck)
                    requestPermissions(PERMISSIONS, 1);
                return false;
            }
        }
        return true;
    }

    /**
     * If any permission is denied, a non-cancelable dialog appears and both of its buttons finish
     * the activity; one of them first opens this app's settings page. When every result is
     * granted, the main page loads in place of the auth page. An empty result array, as from an
     * interrupted request, changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0) {
            // result check
            for (int i = 0; i < grantResults.length; i++) {
                // 권한 허용 X
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    new AlertDialog.Builder(this).setTitle("알림").setMessage("권한을 허용해주셔야 앱을 이용할 수 있습니다.")
                            .setPositiveButton("cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).setNegativeButton("set permission",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                            .setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                    // NEW_TASK is required because the settings screen is started
                                    // from the application context rather than from the activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getApplicationContext().startActivity(intent);
                                    finish();
                                }
                            }).setCancelable(false).show();
                    return;
                }
            }
            webView.loadUrl(getString(R.string.main_url));
        }
    }

    /**
     * Handles three cases. An OK chooser result feeds mFilePathCallback. The DT offerwall code
     * resets that offerwall and hides the loading screen. Every other result, including a
     * cancelled chooser, answers any pending file callbacks with null and is then forwarded to
     * both Facebook callback managers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == INPUT_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // No WebView file request is waiting, so the result goes to the default handling only.
            if (mFilePathCallback == null) { // 값을 받을때
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            // 파일을 불러올때
            ClipData clipData = intent == null ? null : intent.getClipData();
            // Several picks arrive as ClipData, and each item's URI is passed in order. Example:
            // choosing three images yields a three-element array.
            if (clipData != null) { // 여러개의 파일을 받아올 수 도 있으므로 for무을 사용하여 사진을 여러개 보내는 경우에 대비함.
                int cCount = intent.getClipData().getItemCount();
                Uri[] results = new Uri[cCount];
                for (int i = 0; i < cCount; i++) {
                    results[i] = intent.getClipData().getItemAt(i).getUri();
                }
                mFilePathCallback.onReceiveValue(results);
            } else {
                Uri result = getResultUri(intent); // 카메라 사진 또는 하나의 파일(.getData)
                if (result != null) {
                    Uri[] results = new Uri[]{result};
                    mFilePathCallback.onReceiveValue(results);
                } else {
                    // A null value tells the WebView that nothing was chosen, and the file input
                    // stays empty.
                    mFilePathCallback.onReceiveValue(null);
                }
            }
            // Cleared so the next onShowFileChooser does not answer this callback a second time.
            mFilePathCallback = null;
        } else if (requestCode == DtHelper.OFFERWALL_REQUEST_CODE) {// dt 설문조사 종료
            if(mDtHelper!=null){
                mDtHelper.resetOfferwall();
                hideLoadingFragment();
            }
        } else {
            // A cancelled chooser returns code 1 without RESULT_OK and lands here, so the WebView
            // still gets its null answer and can open the chooser again.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mFilePathCallback = null;
            mUploadMessage = null;
            super.onActivityResult(requestCode, resultCode, intent);
            callbackManager.onActivityResult(requestCode, resultCode, intent);
            fbLoginCallbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Prefers the intent's data URI. When there is none, the camera was used, so the URI prepared
     * in imageChooser is returned. Returns null when neither exists, which onActivityResult passes
     * on as a cancel.
     */
    private Uri getResultUri(Intent data) {
        Uri result = null;
        if (data == null || TextUtils.isEmpty(data.getDataString())) {
            // if here, we are using the camera, we should return the camera photo path
            if (mCameraPhotoPath != null) {
                result = Uri.parse(mCameraPhotoPath);
            }
        } else {
            result = Uri.parse(data.getDataString());
        }
        return result;
    }

    /**
     * Configures the WebView: JavaScript and DOM storage on, pinch zoom without on-screen buttons,
     * no cache, mixed content refused, and third-party cookies accepted. It then sets the user
     * agent, registers the two JavaScript bridges and both clients, and sets the app cookies the
     * site reads.
     */
    private void webViewSetting(){
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        // LOAD_NO_CACHE fetches every resource from the network, so page updates appear without
        // cache clearing.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // user agent 에서 웹뷰 표시("; wv")를 제거하고 " android"를 덧붙인다.
        String userAgent = webSettings.getUserAgentString().replace("; wv", "")
                + " android";
        CLog.d(TAG, "userAgent = " + userAgent);
        // Example: "...(Linux; Android X; wv) AppleWebKit/..." becomes "...(Linux; Android X)
        // AppleWebKit/... android", and the server can spot the app by the trailing token.
        webSettings.setUserAgentString(userAgent);

        // 스크립트 루트 생성 클래스
        mAndroidBridge = new AndroidBridge(this, webView);
        // ScriptHandler and apssp are the global names the page's JavaScript uses to reach these
        // objects; renaming either breaks those calls.
        webView.addJavascriptInterface(mAndroidBridge, "ScriptHandler");
        // 광고 관련
        webView.addJavascriptInterface(new AdPopcornSSPJsBridge(this, webView), "apssp");

        // The navigation policy, loading screen, deep-link checks and host blocking all live in
        // WebViewClientClass.
        webView.setWebViewClient(new WebViewClientClass());
        webView.setWebChromeClient(new WebChromeClient() {

            // A pending callback is answered with null first, because the WebView expects exactly
            // one answer per request. Returning true tells the WebView the app will answer later,
            // through onActivityResult.
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePath;
                imageChooser();
                return true;
            }

            // Builds a chooser whose main target is a multi-select image picker. A camera entry is
            // added only when a camera app exists and a file could be created; the photo is then
            // written to a FileProvider URI that mCameraPhotoPath keeps for getResultUri.
            private void imageChooser() {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException ex) {
                        CLog.e(TAG, "Unable to create image File", ex);
                    }

                    if (photoFile != null) {
                        // getUriForFile throws IllegalArgumentException when no provider with this
                        // authority covers the file.
                        mCameraPhotoPath = FileProvider.getUriForFile(MainActivity.this,
                                getPackageName() + ".fileprovider", photoFile).toString();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(mCameraPhotoPath));

                    } else {
                        // Without a file the camera entry is dropped, leaving only the gallery
                        // picker.
                        takePictureIntent = null;
                    }
                }

                // 갤러리 선택 인텐트 설정
                Intent captureIntent = new Intent(Intent.ACTION_GET_CONTENT);
                captureIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                captureIntent.addCategory(Intent.CATEGORY_OPENABLE);
                captureIntent.setType("image/*");

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, captureIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "STARPOLL");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                // The result comes back to onActivityResult under INPUT_FILE_REQUEST_CODE.
                startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
            }

            // Shows page alerts as native non-cancelable dialogs. The only way out is OK, which
            // confirms the JsResult so the page's script resumes. Returning true tells the WebView
            // the dialog is handled here.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }

            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            public boolean onJsBeforeUnload(WebView view, String url, String message,
                                            JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            // OK confirms and Cancel cancels, so the page's confirm() returns true or false.
            // Dismissing by back or an outside tap is disabled, so exactly one of the two is
            // always called.
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }
        });

        // Set Cookie
        String version = Utils.getAppVersion(this);
        // App type and app version cookies on host_url let the server tell app requests apart;
        // clearCookies sets the same two again after a reset.
        String cookieType = getString(R.string.cookie_app_type) + "=aos; path=/";
        cookieManager.setCookie(getString(R.string.host_url), cookieType);
        String cookieName = getString(R.string.cookie_app_version) + "=" + version + "; path=/";
        cookieManager.setCookie(getString(R.string.host_url), cookieName);
        // The ad id client blocks and throws on the main thread, so the id is read off it.
        new Thread(() -> {
            // The ad id is applied back on the UI thread only after it has been read, so the first
            // requests may go out before this cookie is present.
            String AdId = Utils.getAdId(this);
            String cookieName2 = getString(R.string.cookie_app_adid) + "=" + AdId + "; path=/";
            runOnUiThread(() -> cookieManager.setCookie(getString(R.string.host_url), cookieName2));
        }).start();
    }

    // 딥링크 체크
    private void dynamicLinksCheck() {

        // Runs after a page finishes while a deep-link lookup exists. In state 1 it re-posts
        // itself every second and gives up after four waits. Example: if the lookup resolves at
        // 2.5 s, the fourth run, at about 3 s, sees state 2 and opens the link.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mDynamicLinksState == 1){
                   if (mDynamicLinksCheckCnt <= 3) {
                       mDynamicLinksCheckCnt += 1;
                       handler.postDelayed(this, 1000);
                       return;
                   } else {// 실패시
                       mDynamicLinksState = 0;
                       mDynamicLinksString = null;
                       mDynamicLinksCheckCnt = 0;
                   }
                } else if (mDynamicLinksState == 2) {
                    // A link found in state 2 is loaded and the loading screen is left up for that
                    // navigation. With no link the state stays 2, so later page finishes come back
                    // here and only hide the loading screen.
                    if (mDynamicLinksString != null) {
                        mDynamicLinksState = 0;
                        mDynamicLinksCheckCnt = 0;
                        String dynamicLinksTemp = mDynamicLinksString;
                        mDynamicLinksString = null;
                        webView.loadUrl(dynamicLinksTemp);
                        return; //넘어가는 경우 로딩들어가므로, Dismiss해서는 안된다..
                    }
                } else { // 정상처리 안되었으면 초기화.. (전체 불필요지만 혹시 모를 상황 대비용)
                    mDynamicLinksState = 0;
                    mDynamicLinksString = null;
                    mDynamicLinksCheckCnt = 0;
                }
                hideLoadingFragment();
            }
        });
    }

    /**
     * Creates an empty temp file in the shared Pictures directory, named from a local timestamp.
     * createTempFile adds random characters between the prefix and the suffix, so two captures in
     * the same second still get distinct names. An IOException is caught by imageChooser, which
     * then drops the camera entry.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp +"_";
        File storageDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, "jpg", storageDir);
    }

    /**
     * Entry point for page commands: it reads type and runs the matching block. The checks are
     * separate ifs, but each compares type with a different literal, so at most one runs. A
     * JSONException outside the ad and share blocks ends processing and is logged. WebView,
     * ad-helper and finish calls are posted to the main handler.
     */
    public void webViewNoti(JSONObject jsonObject){

        CLog.d(TAG, "webViewNoti in");
        if(jsonObject !=null)
            CLog.d(TAG, "jsonObject = " + jsonObject.toString());
        else
            CLog.d(TAG, "jsonObject is null");

        try {
            // A missing type throws and is logged below; an empty or blank type does nothing.
            String type = jsonObject.getString("type");
            if(Strings.isEmptyOrWhitespace(type))
                return;

            // 언어설정
            if(type.equals("lang")){
                String language = jsonObject.getString( "value");
                // Sends the new language, together with the stored FCM token, to the push helper.
                AwsSNSHelper awsSNSHelper = new AwsSNSHelper(this);
                awsSNSHelper.languageType(SharedPreferencesHelper.getFcmToken(this), language);
            }
            // ad 초기화설정
            if(type.equals("adpopcorn_init_user")){
                // A new ad user clears any pending reward click and popup mark.
                isAdClicked = false;
                isAdPopup = false;
                try {
                    // The value is encrypted. getDecryptData yields the JSON holding user_id, or
                    // null, in which case nothing changes.
                    JSONObject value = EncryptionUtils.getDecryptData(jsonObject.getString("value"));
                    if(value != null){
                        adUserId = value.getString("user_id");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mTapjoyHelper.setUserId(adUserId);
                                mApHelper.setUserId(adUserId);
                                mDtHelper.setUserId(adUserId);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 광고 실행
            if(type.equals("adpopcorn_popup_ad")){
                try {
                    JSONObject value = EncryptionUtils.getDecryptData(jsonObject.getString("value"));
                    if(value != null){
                        // For video ads, a listener is installed before the ad is shown, so the
                        // outcome returns to the page: completion sets result 1 and failure sets
                        // 0. The object is then re-encrypted and passed to completeVideoAd. The
                        // listener removes itself on either outcome, and a close alone reports
                        // nothing.
                        String adType = value.getString("ad_type");
                        // 동영상
                        if(adType.equals("video")) {
                            String station = value.getString("station");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 광고리턴 해줘야한다.
                                    mApHelper.setRewardVideoListener(new ApRewardVideoListener() {
                                        @Override
                                        public void onVideoPlayCompleted() {
                                            CLog.i(TAG, "video1 onVideoPlayCompleted in");
                                            mApHelper.setRewardVideoListener(null);

                                            try {
                                                // 성공
                                                value.put("result", "1");
                                                // evaluateJavascript runs the call in the current
                                                // page, with the encrypted text placed between
                                                // single quotes as the function's argument.
                                                String url = "javascript:completeVideoAd('" + EncryptionUtils.getEncryptData(value) + "')";
                                                webView.evaluateJavascript(url, null);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        @Override
                                        public void onVideoPlayFailed() {
                                            CLog.i(TAG, "video1 nVideoPlayFailed in");
                                            mApHelper.setRewardVideoListener(null);
                                            // 실패
                                            try {
                                                value.put("result", "0");
                                                String url = "javascript:completeVideoAd('" + EncryptionUtils.getEncryptData(value) + "')";
                                                webView.evaluateJavascript(url, null);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        @Override
                                        public void onVideoClosed() {
                                            CLog.i(TAG, "video1 onVideoClosed in");
                                        }
                                    });

                                    // Station names map to the helper's slots 1 to 5 (video1 to 1,
                                    // video2 to 2, video3 to 3, roulette to 4, event to 5). Any
                                    // other station shows nothing and leaves the listener
                                    // installed.
                                    if(station.equals("video1"))
                                        mApHelper.showRewardVideo(1);
                                    else if(station.equals("video2"))
                                        mApHelper.showRewardVideo(2);
                                    else if(station.equals("video3"))
                                        mApHelper.showRewardVideo(3);
                                    else if(station.equals("roulette"))
                                        mApHelper.showRewardVideo(4);
                                    else if(station.equals("event"))
                                        mApHelper.showRewardVideo(5);
                                }
                            });
                        }
                        // 오퍼월
                        else if(adType.equals("offerwall")) {
                            // offerwall1 opens the AdPopcorn offerwall. offerwall2 sets the Tapjoy
                            // placement from resources before placementSetting loads it.
                            // offerwall3 opens the DT offerwall, whose return arrives in
                            // onActivityResult under OFFERWALL_REQUEST_CODE. Other stations do
                            // nothing.
                            String station = value.getString("station");
                            // ap 오퍼월
                            if(station.equals("offerwall1")) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mApHelper.showOfferwall();
                                    }
                                });
                            }
                            // 탭조이 오퍼월
                            else if(station.equals("offerwall2")) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTapjoyHelper.setType(getString(R.string.tapjoy_offerwall_placement));
                                        mTapjoyHelper.placementSetting();
                                    }
                                });
                            }
                            // dt 설문
                            else if(station.equals("offerwall3")) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDtHelper.showOfferwall();
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 광고 리워드
            if(type.equals("ad_banner_click")){
                // Tracks a reward: a click for the current ad user stores the ad ids and sets
                // isAdClicked. If navigation leaves the allow list within five seconds (setting
                // isAdPopup) and the app is in the background when the timer fires, points are
                // claimed through sendAdPoint.
                JSONObject value = new JSONObject(jsonObject.getString("value"));
                String user_id = value.getString("user_id");
                if(user_id!=null&&!user_id.isEmpty()){
                    // The stored id may carry a test_ prefix that the page's id lacks. Example:
                    // adUserId test_42 matches user_id 42, and so does adUserId 42.
                    if(user_id.equals(adUserId.replace("test_",""))){
                        isAdClicked = true;
                        mAdAppKey = value.getString("app_key");
                        mAdPlaceMentId = value.getString("placement_id");
                        mStation = value.getString("station");

                        // 5초후
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Both flags are reset whether or not points were sent, so one
                                // click can claim points at most once.
                                if(isAdClicked && isAdPopup && !isAppInForeground){
                                    // 포인트 최종 처리
                                    sendAdPoint(adUserId,mStation,mAdAppKey,mAdPlaceMentId);
                                }
                                isAdClicked = false;
                                isAdPopup = false;
                            }
                        }, 5000);
                    }
                }
            }
            // 이메일
            if(type.equals("email")){
                // Opens a mail composer addressed to this value.
                String email = jsonObject.getString("value");
                postEmail(email);
            }
            // sns 공유
            if(type.equals("share")){
                try{
                    JSONObject value = new JSONObject(jsonObject.getString("value"));
                    CLog.d(TAG, "value = " + value.toString());
                    String url = value.getString("url");
                    // A leading slash is removed because main_url is joined directly in front.
                    // Example: /vote/7 becomes main_url followed by vote/7.
                    String url_sub = url.substring(0, 1);
                    if(url_sub.equals("/")){
                        url = url.substring(1,url.length());
                    }
                    url = getString(R.string.main_url) + url;
                    String title = value.getString("title");
                    // Turns the numeric HTML entities for double and single quotes, in both padded
                    // and unpadded forms, back into plain quote characters before sharing. The
                    // description gets the same treatment.
                    title = title.replace("&#034;","\"").replace("&#34;","\"").replace("&#039;","'").replace("&#39;","'");
                    String description = value.getString("description");
                    description = description.replace("&#034;","\"").replace("&#34;","\"").replace("&#039;","'").replace("&#39;","'");
                    // Sharing happens later, asynchronously, once the short link has been built.
                    createDynamicLink(value.getString("type"), title,description, value.getString("img"), url);
                }catch (Exception e){
                    // Any failure here, including an empty url whose substring call throws, is
                    // only logged and nothing is shared.
                    CLog.e(TAG,"JSONObject Error");
                }
            }
            // 앱설정
            if(type.equals("app_setting")){
                // Answers the page with fn_wekKitCallback(push, appVersion, versionCode). The push
                // code inverts the stored flag: push on is sent as 0 and off as 1, matching the
                // push command's encoding. The third argument is always empty.
                String appVersion = Utils.getAppVersion(this);
                String android_version_code = "";
                String push_yn_code = "";
                if(SharedPreferencesHelper.getPushCheck(this))
                    push_yn_code = "0";
                else
                    push_yn_code = "1";
                // Example: with push on and app version v, the page runs
                // fn_wekKitCallback('0','v','').
                String postUrl = String.format("javascript:fn_wekKitCallback('%s','%s','%s')", push_yn_code, appVersion, android_version_code);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(postUrl);
                    }
                });
            }
            // 앱 업데이트
            if(type.equals("app_update")){
                // 마켓으로 연결해줌.
                String packageName = getPackageName();
                // Tries the store app through the market scheme and falls back to the store web
                // page when no app handles that scheme.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException exp) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
            // 접근권한
            if(type.equals("permission")){
                // Stores whether value equals "1" as the first-run flag, then requests the media
                // permission on the main thread. Unlike onCreate's check, checkVerify(true) also
                // requests on versions below Android 13.
                boolean isFirstRunAppCheckKey = false;
                isFirstRunAppCheckKey = jsonObject.getString( "value").equals("1");
                SharedPreferencesHelper.setFirstRunAppCheckKey(this, isFirstRunAppCheckKey);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkVerify(true);
                    }
                });
            }
            // 푸쉬
            if(type.equals("push")){
                boolean isPush = false;
                // Value 0 means push on: an endpoint is created from the stored token and
                // language. Any other value unsubscribes the stored endpoint ARN.
                isPush = (jsonObject.getInt( "value") == 0);
                SharedPreferencesHelper.setPushCheck(this, isPush);
                AwsSNSHelper awsSNSHelper = new AwsSNSHelper(this);
                if (isPush) {
                    awsSNSHelper.createEndpoint(SharedPreferencesHelper.getFcmToken(this), SharedPreferencesHelper.getLanguage(this));
                } else {
                    awsSNSHelper.unsubscribeTopic(SharedPreferencesHelper.getEndpointArn(this));
                }
            }
            // 백버튼 제한
            if(type.equals("block_press")){
                int value = jsonObject.getInt( "value");
                // A value of 1 lets the back key walk WebView history; any other value sends back
                // presses straight to mBackPressHandler.
                webViewCanBack = (value == 1);
            }
            // 앱 캐시
            if(type.equals("cache")){
                // Clears the disk cache, the history and all cookies; clearCookies then puts back
                // the app type and version cookies.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.clearCache(true);
                        webView.clearHistory();
                        clearCookies(MainActivity.this);
                    }
                });
            }
            // 연결 웹
            if(type.equals("open")){
                // open and open_external behave the same way: the value is opened outside the
                // WebView through an ACTION_VIEW intent.
                String value = jsonObject.getString( "value");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(value)));
            }
            // 연결 웹 외부
            if(type.equals("open_external")){
                String url = jsonObject.getString( "value");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            // 앱 종료
            if(type.equals("app_exit")){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            // 컨텐츠 차단 - 추가
            if (type.equals("addContentBlockDomains")) {
                // Adds each non-blank entry to the block list. Entries must be bare hosts, because
                // shouldInterceptRequest compares them with Uri.getHost exactly. Duplicates
                // collapse in the set.
                JSONArray jsonArray = jsonObject.optJSONArray("value");

                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int index = 0; index < jsonArray.length(); index++) {
                        String value = jsonArray.getString(index);
                        if (!Strings.isEmptyOrWhitespace(value)) {
                            mDisallowDomains.add(value);
                        }
                    }
                } else {
                    // A missing or empty array ends processing with no change.
                    return;
                }
            }

            // 컨텐츠 차단 - 제거
            if (type.equals("removeContentBlockDomains")) {
                // Removes the listed hosts; removing a host that is not in the set has no effect.
                JSONArray jsonArray = jsonObject.optJSONArray("value");

                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int index = 0; index < jsonArray.length(); index++) {
                        String value = jsonArray.getString(index);
                        if (!Strings.isEmptyOrWhitespace(value)) {
                            mDisallowDomains.remove(value);
                        }
                    }
                } else {
                    return;
                }
            }
        } catch (JSONException e) {
            CLog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Opens a mail composer addressed to the given value through a mailto SENDTO intent. With no
     * mail app, the exception is logged and nothing opens.
     */
    private void postEmail(String email) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + email));
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            CLog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Fetches the store listing page with jsoup in the background and returns the own text of the
     * fourth element matching .hAyfc .htlgb. An IOException returns null; a page with fewer than
     * four matches makes get(3) throw instead.
     */
    class VersionChecker extends AsyncTask<String, String, String> {
        private String newVersion;

        @Override
        protected String doInBackground(String... params) {

            try {
                newVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + "com.mt.starpoll" + "&hl=ko")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select(".hAyfc .htlgb")
                        .get(3)
                        .ownText();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return newVersion;
        }
    }

    /**
     * Returns a fixed pair: index 0 is the displayed version, and index 1 is an optional internal
     * suffix, empty here.
     */
    private String[] getAppVersion(){
        String[] versionInfo = new String[2];
        versionInfo[0] = "1.4.2"; // 외부 버전 표시 (예: 1.5.30)
        versionInfo[1] = ""; // 내부 버전 표시(예: 기기에 표시될 버전을 바꾸기 위해서 .1을 더해서 1.5.30.1 이런식으로)
        return versionInfo;
    }

    /**
     * For an intent delivered to the running activity, a resolved deep link is loaded at once,
     * because a page is already up and the state fields are not needed. No link, or a failed
     * lookup, leaves the current page unchanged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CLog.d(TAG, "onNewIntent in");
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }

                        CLog.d(TAG, "onNewIntent deepLink = " + deepLink);

                        if (deepLink != null) {
                            webView.loadUrl(deepLink.toString());
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "onNewIntent getDynamicLink:onFailure", e);
                    }
                });
    }

    /**
     * Builds a short Firebase dynamic link to the given page, with Android and iOS parameters and
     * social preview metadata (title, image, description). The short link and the same metadata
     * then go to getShare. A failed build is only logged, and nothing is shared.
     */
    private void createDynamicLink(String type, String title, String description, String img, String link) {
        CLog.d(TAG, "createDynamicLink in");
        CLog.d(TAG, "createDynamicLink type = " + type);
        CLog.d(TAG, "createDynamicLink title = " + title);
        CLog.d(TAG, "createDynamicLink description = " + description);
        CLog.d(TAG, "createDynamicLink imageUrl = " + img);
        CLog.d(TAG, "createDynamicLink targetUrl = " + link);

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(link))
                .setDomainUriPrefix("https://share-links.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder()
                                .build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("com.example.app")
                        .setAppStoreId("YOUR_APP_STORE_ID")
                        .setCustomScheme("starpoll")
                        .build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle(title)
                        .setImageUrl( Uri.parse(img))
                        .setDescription(description)
                        .build())
                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            Uri flowchartLink = task.getResult().getPreviewLink();
                            if (shortLink != null) {
                                getShare(type, title,description, img, shortLink.toString());
                            }
                        } else {
                            CLog.e("createDynamicLink", "Error");
                        }
                    }
                });
    }

    /**
     * Dispatches on type to the twitter, kakao or facebook share; any other type does nothing.
     */
    private void getShare(String type, String title, String description, String img, String shortLink) {
        // 트위터
        if (type.equals("twitter")) {
            twitterShare(shortLink);
        }

        // 카카오톡
        if (type.equals("kakao")) {
            kakaoShare(title, description, img, shortLink);
        }

        // 페이스북
        if (type.equals("facebook")) {
            facebookShare(shortLink);
        }
    }

    /**
     * Builds a feed card from the title, image and description, with web_url and the short link as
     * its link targets. When KakaoTalk is available, the SDK returns an intent that is started;
     * otherwise the web sharer URL opens in a custom tab.
     */
    private void kakaoShare(String title, String description, String img, String shortLink) {

        String web_url = getString(R.string.web_url);
        FeedTemplate template = new FeedTemplate(
                new Content(
                        title,
                        img,
                        new Link(web_url, shortLink),
                        description
                )
        );

        // Share failures are only logged. On success the SDK's intent is started, which opens
        // KakaoTalk with the card.
        if (UserApiClient.getInstance().isKakaoTalkLoginAvailable(this)) {
            // 카카오톡으로 카카오 로그인 공유 가능
            ShareClient.getInstance().shareDefault(this, template, null, (sharingResult, error) ->{
                if (error != null) {
                    CLog.w(TAG, "kakaoShare fail error: " + error.getMessage());
                } else if (sharingResult != null) {
                    Intent intent = sharingResult.getIntent();
                    startActivity(intent);
                }
                // The SDK callback is a Kotlin function returning Unit, and returning null
                // satisfies it from Java.
                return null;
            });
        } else {
            // 공유 가능 카카오톡이 없으면 기본 웹 브라우저로 카카오톡 공유 진행.
            Uri shareUrl = WebSharerClient.getInstance().makeDefaultUrl(template);

            try {
                KakaoCustomTabsClient.INSTANCE.openWithDefault(this, shareUrl);
            } catch(UnsupportedOperationException e) {
                CLog.e(TAG, "kakaoShare UnsupportedOperationException", e);
                try {
                    KakaoCustomTabsClient.INSTANCE.open(this, shareUrl);
                } catch (ActivityNotFoundException ee) {
                    CLog.e(TAG, "kakaoShare ActivityNotFoundException", ee);
                }
            }
        }
    }

    /**
     * Shows the share dialog for the link only when the SDK reports it can; otherwise nothing
     * happens. Outcomes go to the empty callback registered in onCreate through callbackManager.
     */
    private void facebookShare(String shortLink) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shortLink))
                    .build();
            shareDialog.show(content);
        }
    }

    /**
     * Opens the web tweet intent with the short link as its url parameter, in whatever app handles
     * the view intent.
     */
    private void twitterShare(String shortLink) {
        Uri shareUrl = Uri.parse("https://twitter.com/intent/tweet?&url=" + shortLink);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, shareUrl);
        startActivity(myIntent);
    }

    /**
     * Claims ad reward points for the user, station and ad ids. A message appears only when the
     * call succeeds with HTTP 200, a body, resultCode 1 and a non-empty resultMessage; confirming
     * it reloads the page. Every other case is silent.
     */
    private void sendAdPoint(String userid, String station, String app_key, String placement_id) {
        ApiManager.ApiListener apiListener = new ApiManager.ApiListener() {
            @Override
            public void onResponse(int apiState, int status, String json) {
                if(apiState == ApiManager.API_SUCCESS) {
                    if(status == 200) {
                        if(json != null) {
                            try {
                                JSONObject responseJson = new JSONObject(json);
                                // resultCode arrives as a string; a non-numeric value throws and
                                // is caught below.
                                int resultCode = Integer.parseInt(responseJson.getString("resultCode"));
                                if (resultCode == 1) { // 성공.. 실패는 할 이유 없음
                                    String message = responseJson.getString("resultMessage");
                                    // runOnUiThread makes sure the dialog is built on the main
                                    // thread, whatever thread calls onResponse.
                                    if(!message.isEmpty())
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new AlertDialog.Builder(MainActivity.this)
                                                        .setMessage(message)
                                                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                webView.reload();
                                                            }
                                                        })
                                                        .setCancelable(false)
                                                        .show();
                                            }
                                        });
                                }
                            } catch (Exception e) {
                                CLog.printExcpetion(e);
                            }
                        }
                    }
                }
            }
        };

        ApiManager apiManager = new ApiManager(this);
        apiManager.appAdPoint(userid, station, app_key, placement_id, apiListener);
    }

    /**
     * Applies the navigation policy: URLs on the allow list stay in the WebView and all others go
     * to external apps. It also drives the loading screen, history clearing, deep-link checks and
     * the host block list.
     */
    private class WebViewClientClass extends WebViewClient {

        /**
         * Both overloads share one implementation, so the deprecated string callback and the
         * request-based one behave the same.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return shouldOverrideUrlLoadingEx(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoadingEx(view, request.getUrl().toString());
        }

        /**
         * Returns false, letting the WebView load the URL, when the URL starts with an entry of
         * navi_allow_list. Any other URL is handed to an ACTION_VIEW intent and true is returned,
         * so the WebView does not load it; with no handling app the error is logged and the page
         * stays.
         */
        private boolean shouldOverrideUrlLoadingEx(WebView view, String url) {

            CLog.d(TAG, url);

            String[] urlList = getResources().getStringArray(R.array.navi_allow_list);

            for (String item : urlList) {
                boolean find = url.startsWith(item);
                if (find) {
                    // The scheme is stripped to test the host prefix. Loading an allowed Twitter
                    // page blocks accounts.google.com requests, and any other allowed page lifts
                    // that block again.
                    String target = url.replace("https://", "").replace("http://", "");
                    if (target.startsWith("twitter.com")) {
                        mDisallowDomains.add("accounts.google.com");
                    } else {
                        mDisallowDomains.remove("accounts.google.com");
                    }
                    return false;
                }
            }

            CLog.d(TAG, "shouldOverrideUrlLoading Out URL = " + url);
            // Leaving the allow list shortly after an ad click counts as the ad's popup for the
            // reward timer.
            if(isAdClicked) {
                isAdPopup = true; // 리워드 클릭 후 팝업생성 여부 테스트를 위해
            }

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                CLog.e(TAG, e.getLocalizedMessage());
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 인증서 오류 시 기본 동작(로딩 취소)
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * Shows the loading screen for every navigation and, matching by prefix, marks the auth
         * and nickname-edit pages for history clearing once they finish.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showLoadingFragment();

            String AuthUrl = getString(R.string.main_url) + getString(R.string.auth_url);
            String nickNameEditUrl = getString(R.string.main_url) + getString(R.string.nick_name_edit_url);

            if (url != null && (url.startsWith(AuthUrl)
                    || url.startsWith(nickNameEditUrl))) {
                CLog.d(TAG, "mIsClearHistory true");
                mIsClearHistory = true;
            }
            super.onPageStarted(view, url, favicon);
        }

        /**
         * After flushing cookies and clearing history when marked, this either runs the deep-link
         * check or hides the loading screen.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // 페이지 로딩 완료시 마다 cookie 를 저장하도록 처리
            CookieManager.getInstance().flush();
            super.onPageFinished(view, url);

            // Cleared only after the page finishes, so the newly loaded page is the one left as
            // the history start.
            if (mIsClearHistory == true) {
                CLog.d(TAG, "clearHistory call");
                mIsClearHistory = false;
                view.clearHistory();
            }

            String authUrl = getString(R.string.main_url) + getString(R.string.auth_url);

            // dynamic link 처리한다. (인증 페이지에서는 처리하지 않음)
            if (mDynamicLinksState > 0 && url != null && url.equals(authUrl) == false) {
                // The auth page is excluded, so a pending deep link waits until a later page
                // finishes loading.
                dynamicLinksCheck();
            } else {
                hideLoadingFragment();
            }
        }
        /**
         * Runs for every resource request, on a WebView worker thread.
         */
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Uri requestUri = request.getUrl();
            String hostString = requestUri.getHost();

            // Requests to a blocked host get an empty text response. Only exact host matches
            // count: blocking accounts.google.com leaves its subdomains untouched.
            if (mDisallowDomains != null && mDisallowDomains.contains(hostString)) {
                return new WebResourceResponse("text/plain", "UTF-8", null);
            }

            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Calls setTransparenty and then shows the overlay; it does nothing if the fragment was not
     * found in onCreate.
     */
    public void showLoadingFragment(){
        if(mLoadingFragment!=null){
            mLoadingFragment.setTransparenty();
            mLoadingFragment.showFragment();
        }
    }

    /**
     * Hides the overlay only while it is visible. Exceptions are printed and ignored, so page and
     * result callbacks that call this keep running.
     */
    public void hideLoadingFragment(){
        try{
            if(mLoadingFragment!=null&&mLoadingFragment.isVisible()==true){
                mLoadingFragment.hideFragment();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
