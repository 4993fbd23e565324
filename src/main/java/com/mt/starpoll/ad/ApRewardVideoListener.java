/*
 * Callbacks ApHelper sends as a reward video or fallback interstitial closes, fails or completes.
 */
package com.mt.starpoll.ad;

public interface ApRewardVideoListener {
    void onVideoClosed();
    void onVideoPlayFailed();
    void onVideoPlayCompleted();
}
