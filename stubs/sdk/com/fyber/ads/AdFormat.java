/* Stand-in for the Fyber SDK's AdFormat. */
package com.fyber.ads;

import android.content.Intent;

public enum AdFormat {
    OFFER_WALL, REWARDED_VIDEO, INTERSTITIAL, BANNER;

    public static final String EXTRA_AD_FORMAT = "com.fyber.AD_FORMAT";

    public static AdFormat fromIntent(Intent intent) {
        String name = intent == null ? null : intent.getStringExtra(EXTRA_AD_FORMAT);
        return name == null ? null : valueOf(name);
    }
}
