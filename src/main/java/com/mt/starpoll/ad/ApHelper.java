/*
 * Wraps the AdPopcorn SSP and offerwall SDKs for MainActivity. It initializes them, builds the
 * reward video and interstitial ad objects with five placements each, and forwards their events to
 * an ApRewardVideoListener or ApOfferwallListener set by the caller. A show call loads an ad for a
 * 1-based placement number, and the load callback then shows it. MainActivity's loading fragment
 * is shown while loading and hidden when the ad closes or fails. A reward video that fails to load
 * with error code 5002 falls back to an interstitial at the same number, whose results reach the
 * same reward video listener. The public show methods return false until init has finished.
 */
package com.mt.starpoll.ad;

import android.os.Handler;

import com.igaworks.adpopcorn.Adpopcorn;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.ssp.AdPopcornSSP;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.SdkInitListener;
import com.igaworks.ssp.part.interstitial.AdPopcornSSPInterstitialAd;
import com.igaworks.ssp.part.interstitial.listener.IInterstitialLoadEventCallbackListener;
import com.igaworks.ssp.part.interstitial.listener.IInterstitialShowEventCallbackListener;
import com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd;
import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener;
import com.mt.starpoll.MainActivity;
import com.mt.starpoll.R;
import com.mt.starpoll.utils.CLog;

import java.util.ArrayList;

public class ApHelper {
    private final String TAG = "AdPopcornHelper";

    /**
     * Also hosts the loading fragment. When it is null the constructor stops early, so isInit
     * stays false and every show call returns false.
     */
    private MainActivity mainActivity;

    private Handler handler;
    private AdPopcornSSPRewardVideoAd rewardVideoAd;
    private String userId;

    private IApRewardVideoListener iApRewardVideoListener;
    private IApOfferwallListener iApOfferwallListener;
    private IApInterstitialLoadListener iApInterstitialLoadListener;
    private IApInterstitialShowListener iApInterstitialShowListener;
    private ApRewardVideoListener rewardVideoListener;
    private ApOfferwallListener offerwallListener;

    private AdPopcornSSPInterstitialAd interstitialAd;

    /**
     * Filled during init with five placement ids each. Index adNum - 1 picks one, so adNum runs
     * from 1 to 5.
     */
    private ArrayList<String> videoPlacementList;
    private ArrayList<String> interstitialPlacementList;

    /**
     * Set last in the init callback, after every list and ad object exists; the show methods rely
     * on that.
     */
    private boolean isInit = false;

    /** The consent last given to setGdpr; init applies it when it finishes. */
    private boolean isAgreeGdpr = true;

    /**
     * Placement number of the last show call, kept so that a failed reward video load can retry
     * the same number as an interstitial.
     */
    private int adNum = 0;

    public ApHelper(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.handler = new Handler();
        this.rewardVideoAd = null;
        this.userId = null;

        if(this.mainActivity == null){
            return;
        }

        // All setup happens in the init callback. Until it runs, isInit is false and every show
        // method returns false. When the SDK is already initialized, the callback runs at once.
        SdkInitListener sdkInitListener = new SdkInitListener() {
                @Override
                public void onInitializationFinished() {
                    CLog.i(TAG, "AdPopcornSSP.init onInitializationFinished in");
                    videoPlacementList = new ArrayList<String>();
                    interstitialPlacementList = new ArrayList<String>();
                    videoPlacementList.add(mainActivity.getString(R.string.adpopcorn_video_placement1));
                    videoPlacementList.add(mainActivity.getString(R.string.adpopcorn_video_placement2));
                    videoPlacementList.add(mainActivity.getString(R.string.adpopcorn_video_placement3));
                    videoPlacementList.add(mainActivity.getString(R.string.adpopcorn_video_placement4));
                    videoPlacementList.add(mainActivity.getString(R.string.adpopcorn_video_placement5));

                    interstitialPlacementList.add(mainActivity.getString(R.string.adpopcorn_interstitial_placement1));
                    interstitialPlacementList.add(mainActivity.getString(R.string.adpopcorn_interstitial_placement2));
                    interstitialPlacementList.add(mainActivity.getString(R.string.adpopcorn_interstitial_placement3));
                    interstitialPlacementList.add(mainActivity.getString(R.string.adpopcorn_interstitial_placement4));
                    interstitialPlacementList.add(mainActivity.getString(R.string.adpopcorn_interstitial_placement5));

                    iApRewardVideoListener = new IApRewardVideoListener();
                    iApOfferwallListener = new IApOfferwallListener();
                    iApInterstitialLoadListener =  new IApInterstitialLoadListener();
                    iApInterstitialShowListener =  new IApInterstitialShowListener();


                    rewardVideoAd = new AdPopcornSSPRewardVideoAd(mainActivity);
                    rewardVideoAd.setNetworkScheduleTimeout(20);
                    rewardVideoAd.setRewardVideoAdEventCallbackListener(iApRewardVideoListener);

                    interstitialAd = new AdPopcornSSPInterstitialAd(mainActivity);
                    interstitialAd.setCurrentActivity(mainActivity);
                    interstitialAd.setInterstitialLoadEventCallbackListener(iApInterstitialLoadListener);
                    interstitialAd.setInterstitialShowEventCallbackListener(iApInterstitialShowListener);

                    Adpopcorn.setEventListener(mainActivity, iApOfferwallListener);

                    // Applies the consent given to setGdpr before init finished, if any.
                    AdPopcornSSP.gdprConsentAvailable(isAgreeGdpr);
                    isInit = true;
                }
            };
        // A helper created after the SDK is already initialized runs the setup callback directly
        // on this thread instead of initializing again.
        if (!AdPopcornSSP.isInitialized(mainActivity)) {
            AdPopcornSSP.init(mainActivity, sdkInitListener);
        } else {
            sdkInitListener.onInitializationFinished();
        }
    }

    /**
     * Passes the id to both SDKs. Calls made before init, or with a null or blank id, are only
     * logged and have no effect.
     */
    public void setUserId(String userId) {
        if(!isInit) {
            CLog.w(TAG, "setUserId isInit is false");
            return;
        }

        if(userId == null || userId.trim().isEmpty()) {
            CLog.w(TAG, "setUserId userId is null");
            return;
        }
        AdPopcornSSP.setUserId(mainActivity, userId);
        Adpopcorn.setUserId(mainActivity, userId);
    }

    /**
     * Stores the choice for init to apply and also passes it to the SDK at once, so it takes
     * effect whether given before or after init.
     */
    public void setGdpr(boolean isAgreeGdpr) {
        this.isAgreeGdpr = isAgreeGdpr;
        AdPopcornSSP.gdprConsentAvailable(isAgreeGdpr);
    }
    
    public void setRewardVideoListener(ApRewardVideoListener rewardVideoListener)
    {
        this.rewardVideoListener = rewardVideoListener;
    }

    /**
     * Returns true once a load has started; the outcome arrives later through rewardVideoListener.
     * adNum must be 1 to 5: zero or less returns false, and above 5 makes get throw.
     */
    public boolean showRewardVideo(int adNum) {
        if(!isInit) {
            CLog.w(TAG, "showRewardVideo isInit is false");
            return false;
        }
        if (rewardVideoAd == null) {
            CLog.w(TAG, "showRewardVideo rewardVideoAd is null");
            return false;
        }

        if(adNum <= 0){
            CLog.w(TAG, "showRewardVideo adNum is 0");
            return false;
        }

        // For adNum 3 this picks the third placement string.
        String placementId = videoPlacementList.get(adNum - 1);
        if(placementId == null) {
            CLog.w(TAG, "showRewardVideo placementId is null");
            return false;
        }

        // The loading fragment stays up until a close, completion or failure callback hides it,
        // including through an interstitial fallback.
        mainActivity.showLoadingFragment();
        this.adNum = adNum;
        rewardVideoAd.setPlacementId(placementId);
        rewardVideoAd.loadAd();

        return true;
    }

    /**
     * Called only as the fallback from a failed reward video load, so it shows no loading fragment
     * of its own; the one shown by showRewardVideo is still up.
     */
    private boolean showInterstitialAd(int adNum) {
        if(!isInit) {
            CLog.w(TAG, "showRewardVideo isInit is false");
            return false;
        }

        if(adNum <= 0){
            CLog.w(TAG, "showInterstitialAd adNum is 0");
            return false;
        }

        String placementId = interstitialPlacementList.get(adNum - 1);
        if(placementId == null) {
            CLog.w(TAG, "showInterstitialAd placementId is null");
            return false;
        }

        this.adNum = adNum;
        interstitialAd.setPlacementId(placementId);
        interstitialAd.loadAd();

        return true;
    }
    
    public void setOfferwallListener(ApOfferwallListener offerwallListener){
        this.offerwallListener = offerwallListener;
    }

    /**
     * Opens the offerwall with the loading fragment shown behind it; the fragment is hidden when
     * the offerwall page closes.
     */
    public boolean showOfferwall() {
        if(!isInit) {
            CLog.w(TAG, "showRewardVideo isInit is false");
            return false;
        }
        if(mainActivity == null) {
            CLog.w(TAG, "showOfferwall mainActivity is null");
            return false;
        }

        mainActivity.showLoadingFragment();
        Adpopcorn.openOfferwall(this.mainActivity);
        return true;
    }


    /**
     * Reports interstitial outcomes through rewardVideoListener, so a close counts as completed
     * play. The caller cannot tell a fallback interstitial from a reward video.
     */
    private class IApInterstitialShowListener implements IInterstitialShowEventCallbackListener {
        @Override
        public void OnInterstitialOpened() {
            CLog.i(TAG, "OnInterstitialOpened in");
        }

        @Override
        public void OnInterstitialOpenFailed(SSPErrorCode errorCode) {
            CLog.i(TAG, "OnInterstitialOpenFailed in");
            mainActivity.hideLoadingFragment();
            if (rewardVideoListener != null) {
                rewardVideoListener.onVideoPlayFailed();
            }
        }

        @Override
        public void OnInterstitialClosed(int closeCode) {
            CLog.i(TAG, "OnInterstitialClosed in");
            mainActivity.hideLoadingFragment();
            if (rewardVideoListener != null) {
                rewardVideoListener.onVideoPlayCompleted();
            }
        }

        @Override
        public void OnInterstitialClicked() {
            CLog.i(TAG, "OnInterstitialClicked in");
        }
    }
    /**
     * Shows the interstitial as soon as it loads. A receive failure ends the fallback as a failed
     * play.
     */
    private class IApInterstitialLoadListener implements IInterstitialLoadEventCallbackListener {
        @Override
        public void OnInterstitialLoaded() {
            CLog.i(TAG, "OnInterstitialLoaded in");
            interstitialAd.showAd();
        }

        @Override
        public void OnInterstitialReceiveFailed(SSPErrorCode errorCode) {
            CLog.i(TAG, "OnInterstitialReceiveFailed in");
            mainActivity.hideLoadingFragment();
            if (rewardVideoListener != null) {
                rewardVideoListener.onVideoPlayFailed();
            }
        }
    }

    /**
     * A completed campaign is reported through the same onClosedOfferwall callback as a closed
     * page, but only the page closing hides the loading fragment.
     */
    private class IApOfferwallListener implements IAdPOPcornEventListener {
        @Override
        public void OnClosedOfferWallPage() {
            CLog.i(TAG, "OnClosedOfferWallPage in");
            mainActivity.hideLoadingFragment();
            if(offerwallListener != null){
                offerwallListener.onClosedOfferwall();
            }
                 
        }
        @Override
        public void OnAgreePrivacy() {
            CLog.i(TAG, "OnAgreePrivacy in");
            if(offerwallListener != null){
                offerwallListener.onAgreePrivacy();
            }
        }
        @Override
        public void OnDisagreePrivacy() {
            CLog.i(TAG, "OnDisagreePrivacy in");
            if(offerwallListener != null){
                offerwallListener.onDisagreePrivacy();
            }
        }
        @Override
        public void OnCompletedCampaign() {
            if(offerwallListener != null){
                offerwallListener.onClosedOfferwall();
            }
        }
    }

    /**
     * Each load is followed at once by showAd. Close and completed play are reported separately,
     * as onVideoClosed and onVideoPlayCompleted, and each hides the loading fragment.
     */
    private class IApRewardVideoListener implements IRewardVideoAdEventCallbackListener
    {
        @Override
        public void OnRewardVideoAdLoaded() {
            CLog.i(TAG, "OnRewardVideoAdLoaded in");
            if(rewardVideoAd == null){
                CLog.w(TAG, "OnRewardVideoAdLoaded rewardVideoAd is null");
            }
            rewardVideoAd.showAd();
        }
        
        @Override
        public void OnRewardVideoAdLoadFailed(SSPErrorCode errorCode) {
            CLog.i(TAG, "OnRewardVideoAdLoadFailed in errorCode: " + errorCode.getErrorCode());
            if(errorCode != null) {
                // Error code 5002 tries an interstitial for the same adNum. The failure reaches
                // the listener only when that interstitial cannot start.
                if(errorCode.getErrorCode() == 5002) {
                    if(showInterstitialAd(adNum)) {
                        return;
                    }
                }
            }
            mainActivity.hideLoadingFragment();
            if (rewardVideoListener != null) {
                rewardVideoListener.onVideoPlayFailed();
            }
        }
		
        @Override
        public void OnRewardVideoAdOpened() {
            CLog.i(TAG, "OnRewardVideoAdOpened in");
        }

        @Override
        public void OnRewardVideoAdOpenFalied() {			
            CLog.i(TAG, "OnRewardVideoAdOpenFalied in");
            mainActivity.hideLoadingFragment();
            if (rewardVideoListener != null) {
                rewardVideoListener.onVideoPlayFailed();
            }
        }
		
		@Override
        public void OnRewardVideoAdClicked() {
            CLog.i(TAG, "OnRewardVideoAdClicked in");
        }

        @Override
        public void OnRewardVideoAdClosed() {
            CLog.i(TAG, "OnRewardVideoAdClosed in");
            mainActivity.hideLoadingFragment();
            if (rewardVideoListener != null) {
                rewardVideoListener.onVideoClosed();
            }
        }

        /**
         * rewardValue and plusRewardOffer are not passed on; the listener learns only that play
         * completed.
         */
        @Override
        public void OnRewardVideoPlayCompleted(int rewardValue, boolean plusRewardOffer) {
            CLog.i(TAG, "OnRewardVideoPlayCompleted in");
            mainActivity.hideLoadingFragment();
            if (rewardVideoListener != null) {
                rewardVideoListener.onVideoPlayCompleted();
            }
        }
        
		@Override
        public void OnRewardPlusCompleted(boolean success, int count, int reward) {
        }
    }
}
