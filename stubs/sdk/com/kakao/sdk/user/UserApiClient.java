/* Stand-in for the Kakao SDK's UserApiClient (Kakao can't be reached here). */
package com.kakao.sdk.user;

import android.content.Context;
import android.content.pm.PackageManager;

public class UserApiClient {
    private static final UserApiClient instance = new UserApiClient();

    public static UserApiClient getInstance() {
        return instance;
    }

    /** True when KakaoTalk is installed. */
    public boolean isKakaoTalkLoginAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.kakao.talk", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
