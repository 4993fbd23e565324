/*
 * Stand-in for the AdPopcorn SSP SDK's reward video ad (the ad service can't be reached here). A
 * load fills from AdPopcornSSP's inventory; a shown video plays to its end and closes. Showing
 * with nothing loaded fails to open.
 */
package com.igaworks.ssp.part.video;

import android.content.Context;

import com.igaworks.ssp.AdPopcornSSP;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener;

public class AdPopcornSSPRewardVideoAd {
    private IRewardVideoAdEventCallbackListener listener;
    private String placementId;
    private boolean loaded;

    public AdPopcornSSPRewardVideoAd(Context context) {
    }

    public void setNetworkScheduleTimeout(int seconds) {
    }

    public void setRewardVideoAdEventCallbackListener(IRewardVideoAdEventCallbackListener listener) {
        this.listener = listener;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
        loaded = false;
    }

    public void loadAd() {
        AdPopcornSSP.post(() -> {
            loaded = AdPopcornSSP.hasAd(placementId);
            if (loaded) {
                listener.OnRewardVideoAdLoaded();
            } else {
                listener.OnRewardVideoAdLoadFailed(new SSPErrorCode(SSPErrorCode.NO_AD));
            }
        });
    }

    public void showAd() {
        AdPopcornSSP.post(() -> {
            if (!loaded) {
                listener.OnRewardVideoAdOpenFalied();
                return;
            }
            loaded = false;
            listener.OnRewardVideoAdOpened();
            listener.OnRewardVideoPlayCompleted(1, false);
            listener.OnRewardVideoAdClosed();
        });
    }
}
