/* Stand-in for the Kakao SDK's initialisation (Kakao can't be reached here): it keeps the app key. */
package com.kakao.sdk.common;

import android.content.Context;

public class KakaoSdk {
    private static String appKey;

    public static void init(Context context, String key) {
        appKey = key;
    }

    public static String getAppKey() {
        return appKey;
    }
}
