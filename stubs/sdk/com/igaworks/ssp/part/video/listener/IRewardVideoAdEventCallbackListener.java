/* Stand-in for the AdPopcorn SSP SDK's reward video callbacks. */
package com.igaworks.ssp.part.video.listener;

import com.igaworks.ssp.SSPErrorCode;

public interface IRewardVideoAdEventCallbackListener {
    void OnRewardVideoAdLoaded();

    void OnRewardVideoAdLoadFailed(SSPErrorCode errorCode);

    void OnRewardVideoAdOpened();

    void OnRewardVideoAdOpenFalied();

    /**
     * The stub reward video never calls OnRewardVideoAdClicked or OnRewardPlusCompleted.
     */
    void OnRewardVideoAdClicked();

    void OnRewardVideoAdClosed();

    void OnRewardVideoPlayCompleted(int rewardValue, boolean plusRewardOffer);

    void OnRewardPlusCompleted(boolean success, int count, int reward);
}
