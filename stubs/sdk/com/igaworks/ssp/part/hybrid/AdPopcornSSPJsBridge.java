/* Stand-in for the AdPopcorn SSP SDK's JavaScript bridge object (the ad service can't be reached here). */
package com.igaworks.ssp.part.hybrid;

import android.content.Context;
import android.webkit.WebView;

public class AdPopcornSSPJsBridge {
    public AdPopcornSSPJsBridge(Context context, WebView webView) {
    }
}
