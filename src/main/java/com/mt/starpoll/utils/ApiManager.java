/*
 * Sends form-encoded POST requests to server endpoints and reports each outcome through a
 * callback. The constructor reads an API key from the native library and builds the base URL from
 * the main_url string resource plus "api/". Each public request method first checks that this
 * setup succeeded. It then fills a parameter map that always starts with that key and hands it to
 * sendToServer. sendToServer does the exchange on a new background thread, so callers get only a
 * boolean at once, and the real result arrives later on that worker thread.
 */
package com.mt.starpoll.utils;

import android.content.Context;

import com.mt.starpoll.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class ApiManager {
    private String TAG = "ApiManager";
    private Context mContext;

    private final String API_URL = "api/";

    private final String API_APP_VERSION = "app_version";
    private final String API_APP_BILLING = "app_billing";
    private final String API_APP_AD_POINT = "app_ad_point";

    /**
     * Called from the worker thread. result is API_SUCCESS, API_FAIL or API_FAIL_TIMEOUT, and
     * responseCode is the HTTP status, or 0 when no status was read. message holds the response
     * body only on success and is null otherwise.
     */
    public interface ApiListener {
        public void onResponse(int result, int responseCode, String message);
    }

    public static final int API_SUCCESS = 1;
    public static final int API_FAIL = -1;
    public static final int API_FAIL_TIMEOUT = -2;

    /**
     * Both stay null when the constructor got a null context, and every request method then
     * returns false without sending anything.
     */
    private String mApiUrl = null;
    private String mApiKey = null;

    public ApiManager(Context context) {
        mContext = context;
        // Without a context, neither the key nor the URL can be set, so the object is left
        // unusable instead of throwing.
        if(mContext == null) {
            return;
        }

        NativeWrapper nw = new NativeWrapper();
        mApiKey = nw.getApiKey();

        CLog.d(TAG, "mApiKey = " + mApiKey);

        mApiUrl = mContext.getString(R.string.main_url);
        mApiUrl += API_URL;
    }

    /**
     * Returns true once the request is handed to a background thread, not when it succeeds. False
     * means nothing was sent and the listener will not be called.
     */
    public boolean appVersion(ApiListener apiListener) {
        if(mContext == null || mApiKey == null) {
            return false;
        }

        String apiUrl = mApiUrl + API_APP_VERSION;

        // 파라메터 설정
        Map<String, String> postDataMap = new HashMap<>();
        postDataMap.put("api_key", mApiKey);
        sendToServer(apiUrl, postDataMap, apiListener);

        return true;
    }

    public boolean appBilling(String user_id, String product_id, String p_token,
                              ApiListener apiListener) {
        if(mContext == null || mApiKey == null) {
            return false;
        }

        String apiUrl = mApiUrl + API_APP_BILLING;

        // 파라메터 설정
        Map<String, String> postDataMap = new HashMap<>();
        postDataMap.put("api_key", mApiKey);
        postDataMap.put("device_type", "1"); // 디바이스 타입
        postDataMap.put("user_id", user_id); // 유저 아이디
        postDataMap.put("package_name", mContext.getPackageName()); // 패키지명
        postDataMap.put("product_id", product_id); // 상품 아이디
        postDataMap.put("purchase_token", p_token); // 거래 토큰값
        sendToServer(apiUrl, postDataMap, apiListener);

        return true;
    }

    public boolean appAdPoint(String user_id, String station, String app_key,
                              String pl_id, ApiListener apiListener) {
        if(mContext == null || mApiKey == null) {
            return false;
        }

        String apiUrl = mApiUrl + API_APP_AD_POINT;

        // 파라메터 설정
        Map<String, String> postDataMap = new HashMap<>();
        postDataMap.put("api_key", mApiKey);
        postDataMap.put("device_type", "1"); // 디바이스 타입
        postDataMap.put("station", station); // 스테이션
        postDataMap.put("user_id", user_id); // 유저 아이디
        postDataMap.put("app_key", app_key);
        postDataMap.put("placement_id", pl_id); //플레이스 먼트 id
        sendToServer(apiUrl, postDataMap, apiListener);

        return true;
    }

    /**
     * Each call starts its own thread, and the listener runs on that thread, not the main thread.
     * Any UI work done inside it must therefore be posted to the main thread.
     */
    private void sendToServer(final String apiUrl, final Map<String, String> postDataMap, final ApiListener apiListener) {
        new Thread(new Runnable() {
            public void run() {
                CLog.d(TAG, "sendToServer thread run in");

                CLog.d(TAG, "sendToServer apiUrl = " + apiUrl);
                HttpsURLConnection conn = null;

                try {
                    // 서버에 접속
                    URL url = new URL(apiUrl);
                    conn = (HttpsURLConnection) url.openConnection();
                    // Only the connect phase is bounded, at 10 seconds; no read timeout is set on
                    // this connection.
                    conn.setConnectTimeout(10000);
                    conn.setRequestMethod("POST"); // URL 요청에 선행되어야 함

                    StringBuilder sbParams = new StringBuilder();

                    // Builds "k=v&k=v" with both key and value URL-encoded in UTF-8. HashMap gives
                    // no fixed parameter order, and String.valueOf turns a null value into the
                    // text "null". Example: a key "a b" becomes "a+b".
                    for (Map.Entry<String, String> e : postDataMap.entrySet()) {
                        if (sbParams.length() != 0) {
                            sbParams.append('&');
                        }
                        sbParams.append(URLEncoder.encode(e.getKey(), "UTF-8"));
                        sbParams.append('=');
                        sbParams.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                    }
                    CLog.d(TAG, "postData : " + sbParams.toString());

                    // Content-Length counts encoded bytes. After URL-encoding the body is ASCII,
                    // so the byte count equals the character count.
                    byte[] postDataBytes = sbParams.toString().getBytes("UTF-8");

                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
                    conn.setDoOutput(true);
                    conn.getOutputStream().write(postDataBytes);

                    // getResponseCode sends the request and blocks until the status line arrives.
                    int responseCode = conn.getResponseCode();

                    // Only exactly 200 counts as success. Any other status, including other 2xx
                    // codes, is reported as API_FAIL with the code and a null message.
                    if (responseCode == 200) { // 정상 처리

                        Reader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

                        StringBuilder sb = new StringBuilder();
                        // Reads one char at a time until read returns -1, buffering the whole body
                        // in memory.
                        for (int c; (c = in.read()) >= 0; )
                            sb.append((char) c);

                        String message = sb.toString();
                        CLog.d(TAG, message);

                        in.close();

                        apiListener.onResponse(ApiManager.API_SUCCESS, responseCode, message);
                    } else {
                        apiListener.onResponse(ApiManager.API_FAIL, responseCode, null);
                    }
                } catch (SocketTimeoutException e) {

                    CLog.printExcpetion(e);
                    // This catch sits before the general Exception one, so a timeout reports
                    // API_FAIL_TIMEOUT instead of API_FAIL. The code 0 marks that no status was
                    // read.
                    apiListener.onResponse(ApiManager.API_FAIL_TIMEOUT, 0, null);
                } catch (Exception e1) {

                    CLog.printExcpetion(e1);
                    apiListener.onResponse(ApiManager.API_FAIL, 0, null);
                } finally {

                    // conn stays null if building the URL or opening the connection failed, so
                    // disconnect runs only when a connection object exists.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
