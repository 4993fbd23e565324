/*
 * Stand-in for the AdPopcorn SSP SDK's interstitial ad (the ad service can't be reached here). A
 * load fills from AdPopcornSSP's inventory; a shown ad opens and is closed by the user.
 */
package com.igaworks.ssp.part.interstitial;

import android.app.Activity;
import android.content.Context;

import com.igaworks.ssp.AdPopcornSSP;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.interstitial.listener.IInterstitialLoadEventCallbackListener;
import com.igaworks.ssp.part.interstitial.listener.IInterstitialShowEventCallbackListener;

public class AdPopcornSSPInterstitialAd {
    private IInterstitialLoadEventCallbackListener loadListener;
    private IInterstitialShowEventCallbackListener showListener;
    private String placementId;
    private boolean loaded;

    public AdPopcornSSPInterstitialAd(Context context) {
    }

    public void setCurrentActivity(Activity activity) {
    }

    public void setInterstitialLoadEventCallbackListener(IInterstitialLoadEventCallbackListener listener) {
        loadListener = listener;
    }

    public void setInterstitialShowEventCallbackListener(IInterstitialShowEventCallbackListener listener) {
        showListener = listener;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
        loaded = false;
    }

    public void loadAd() {
        AdPopcornSSP.post(() -> {
            loaded = AdPopcornSSP.hasAd(placementId);
            if (loaded) {
                loadListener.OnInterstitialLoaded();
            } else {
                loadListener.OnInterstitialReceiveFailed(new SSPErrorCode(SSPErrorCode.NO_AD));
            }
        });
    }

    /**
     * No ad is shown: a loaded ad opens and closes at once with close code 0, and
     * OnInterstitialClicked is never called; the real SDK shows the ad until the user closes it.
     */
    public void showAd() {
        AdPopcornSSP.post(() -> {
            if (!loaded) {
                showListener.OnInterstitialOpenFailed(new SSPErrorCode(SSPErrorCode.NO_AD));
                return;
            }
            loaded = false;
            showListener.OnInterstitialOpened();
            showListener.OnInterstitialClosed(0);
        });
    }
}
