/*
 * Stand-in for the Kakao SDK's custom tabs client (Kakao can't be reached here). openWithDefault
 * needs a browser that offers a Custom Tabs service, as the real one does; open uses any viewer.
 */
package com.kakao.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class KakaoCustomTabsClient {
    public static final KakaoCustomTabsClient INSTANCE = new KakaoCustomTabsClient();

    public void openWithDefault(Context context, Uri uri) {
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
                new Intent("android.support.customtabs.action.CustomTabsService"), 0);
        if (services.isEmpty()) {
            throw new UnsupportedOperationException("No browser supports custom tabs protocol on this device.");
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri)
                .setPackage(services.get(0).serviceInfo.packageName));
    }

    public void open(Context context, Uri uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
