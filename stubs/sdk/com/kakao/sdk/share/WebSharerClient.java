/* Stand-in for the Kakao SDK's WebSharerClient (Kakao can't be reached here): the web sharer's URL. */
package com.kakao.sdk.share;

import android.net.Uri;

import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.template.model.FeedTemplate;

public class WebSharerClient {
    private static final WebSharerClient instance = new WebSharerClient();

    public static WebSharerClient getInstance() {
        return instance;
    }

    public Uri makeDefaultUrl(FeedTemplate template) {
        return Uri.parse("https://sharer.kakao.com/picker/link").buildUpon()
                .appendQueryParameter("app_key", KakaoSdk.getAppKey())
                .appendQueryParameter("template_json", template.toJson())
                .build();
    }
}
