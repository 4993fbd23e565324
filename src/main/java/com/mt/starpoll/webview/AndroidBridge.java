/*
 * Exposes methods to the page's JavaScript through @JavascriptInterface and relays them to
 * MainActivity. postMessage forwards parsed JSON, and the login starters invoke the activity's
 * Google or LINE flow. The activity later reports results through completeGoogleLogin or
 * completeLineLogin. These build a javascript: URL that calls the page's nativeCallback with the
 * flow name and a status string, then load it into the held WebView. That WebView work is posted
 * through a Handler rather than run inline.
 */
package com.mt.starpoll.webview;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.facebook.login.LoginManager;
import com.mt.starpoll.MainActivity;
import com.mt.starpoll.utils.CLog;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public class AndroidBridge {
	private static final String TAG = "AndroidBridge";

	private MainActivity mMainActivity;
	private WebView mWebView;
	private Handler mHandler = new Handler();

	public AndroidBridge(MainActivity context, WebView webView) {
		mMainActivity = context;
		mWebView = webView;
	}

	private static String escapeJsString(String value) {
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch < 0x20 || ch > 0x7e || ch == '\'' || ch == '"' || ch == '\\' || ch == '%' || ch == '<' || ch == '>') {
				out.append(String.format(Locale.US, "\\u%04x", (int) ch));
			} else {
				out.append(ch);
			}
		}
		return out.toString();
	}

	@JavascriptInterface
	public void postMessage(String param) {
		// Malformed JSON or an exception from webViewNoti is only logged, so the page gets no
		// error back.
		try {
			JSONObject jObject = new JSONObject(param);
			CLog.d(TAG, jObject.toString() );
			mMainActivity.webViewNoti(jObject);
		}
		catch(Exception e) {
			CLog.e(TAG, e.getLocalizedMessage() );
		}
	}
	
	@JavascriptInterface
	public void loginFacebook() {
		// Starts the Facebook SDK login asking only for the public_profile read permission.
		LoginManager.getInstance().logInWithReadPermissions(mMainActivity, Arrays.asList("public_profile"));
	}
	
	@JavascriptInterface
	public void startGoogleLogin() {
		new Handler().post(new Runnable() {
            @Override
            public void run() {
        		CLog.d(TAG, "startGoogleLogin run in");
        		// With a null activity the page is told at once via nativeCallback with 'fail';
        		// otherwise the activity's googleSignOut takes over the flow.
        		if(mMainActivity != null) {
        			mMainActivity.googleSignOut();
        		} else {
        			mWebView.loadUrl("javascript:nativeCallback('startGoogleLogin', 'fail')");
        		}
            }
        });
	}
	
	@JavascriptInterface
	public void startLineLogin() {
		new Handler().post(new Runnable() {
            @Override
            public void run() {
        		if(mMainActivity != null) {
        			mMainActivity.lineSignIn();
        		} else {
        			mWebView.loadUrl("javascript:nativeCallback('startLineLogin', 'fail')");
        		}
            }
        });
	}
	
    public void completeGoogleLogin(final boolean isResult, final String resultData) {
    	CLog.d(TAG, "complateGoogleLogin in isResult: " + isResult + ", resultData: " + resultData);
		new Handler().post(new Runnable() {
            @Override
            public void run() {
        		CLog.d(TAG, "complateGoogleLogin run in isResult: " + isResult + ", resultData: " + resultData);
        		// Status is 'success&&&data' only when isResult is true and the data is non-empty;
        		// otherwise it is 'fail', with '&&&data' appended only for a false result that
        		// carries data. For example (false, "E1") yields
        		// nativeCallback('startGoogleLogin', 'fail&&&E1'), and (true, "") yields 'fail'.
        		StringBuilder sb = new StringBuilder("javascript:nativeCallback('startGoogleLogin', '");
        		
        		if(isResult && resultData != null && !resultData.isEmpty()) {
        			sb.append("success&&&" + escapeJsString(resultData) + "')");
        		}
        		else {
        			sb.append("fail");
        			if(isResult) {
        				sb.append("')");
        			} else {
        				if(resultData != null && !resultData.isEmpty()) {
        					sb.append("&&&" + escapeJsString(resultData) + "')");
        				} else {
        					sb.append("')");
        				}
        			}
        		}

        		CLog.d(TAG, "complateGoogleLogin run loadUrl: " + sb.toString());

        		mWebView.loadUrl(sb.toString());
            }
        });
    }
    
    public void completeLineLogin(final boolean isResult, final String resultData) {
    	CLog.d(TAG, "completeLineLogin in isResult: " + isResult + ", resultData: " + resultData);
		new Handler().post(new Runnable() {
            @Override
            public void run() {
        		CLog.d(TAG, "completeLineLogin run in isResult: " + isResult + ", resultData: " + resultData);
        		// Same encoding as completeGoogleLogin, but tagged 'startLineLogin' so the page
        		// can match it to the LINE request.
        		StringBuilder sb = new StringBuilder("javascript:nativeCallback('startLineLogin', '");
        		
        		if(isResult && resultData != null && !resultData.isEmpty()) {
        			sb.append("success&&&" + escapeJsString(resultData) + "')");
        		}
        		else {
        			sb.append("fail");
        			if(isResult) {
        				sb.append("')");
        			} else {
        				if(resultData != null && !resultData.isEmpty()) {
        					sb.append("&&&" + escapeJsString(resultData) + "')");
        				} else {
        					sb.append("')");
        				}
        			}
        		}

        		CLog.d(TAG, "completeLineLogin run loadUrl: " + sb.toString());

        		mWebView.loadUrl(sb.toString());
            }
        });
    }
}
