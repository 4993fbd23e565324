/*
 * Static helpers that read the app's own version name and the device advertising ID, each
 * returning an empty string when the lookup throws, after handing the exception to CLog.
 */
package com.mt.starpoll.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    public static String getAppVersion(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (Exception e) {
            CLog.printExcpetion(e);
        }
        return versionName;
    }

    public static String getAdId(Context context) {
        String adId = "";
        try {
            // This Play services call blocks and throws if run on the main thread, so callers need
            // a background thread.
            adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            CLog.printExcpetion(e);
        }

        return adId;
    }
}
