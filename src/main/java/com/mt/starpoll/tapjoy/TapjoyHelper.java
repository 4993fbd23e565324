/*
 * Wraps the Tapjoy SDK for the main activity: it connects on construction, binds a user id, then
 * requests and shows one placement named by the stored call type. The usual order is setType, then
 * setUserID, whose success callback runs placementSetting. Both entry points reconnect first when
 * the SDK is disconnected and retry through setUserID, so a pending call type survives the
 * reconnect. SDK callbacks are posted through a Handler before they touch the loading overlay or
 * the placement. The activity's onStart and onStop are forwarded so the SDK can track the session.
 */
package com.mt.starpoll.tapjoy;

import android.os.Handler;

import com.mt.starpoll.MainActivity;
import com.mt.starpoll.R;
import com.mt.starpoll.utils.CLog;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapjoyHelper {

    private MainActivity mMainActivity;
    private String TAG = "TapjoyHelper";
    /**
     * Holds the most recently requested placement; videoPlacementShow reads it when content
     * becomes ready.
     */
    TJPlacement mVideoPlacement = null;
    /**
     * Placement name waiting to be requested; null means nothing is pending, and placementSetting
     * clears it after one request.
     */
    String mCallType = null;
    /**
     * Kept so the reconnect callbacks can retry setUserID with the last non-null id.
     */
    String mUserId = null;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this helper. The posted runnables therefore run on that thread, whichever thread the
     * SDK callback arrived on.
     */
    private Handler mHandler;

    public TapjoyHelper(MainActivity mainActivity) {

        this.mMainActivity = mainActivity;
        // Must be created before tapJoyConnect runs, because later callbacks post through it.
        mHandler = new Handler();

        tapJoyConnect(new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                CLog.d(TAG, "Tapjoy Connect Success");
            }

            @Override
            public void onConnectFailure() {
                CLog.d(TAG, "Tapjoy Connect Fail");
            }
        });
    }

    public void onStart() {
        Tapjoy.onActivityStart(mMainActivity);
    }

    public void onStop() {
        Tapjoy.onActivityStop(mMainActivity);
    }

    private void tapJoyConnect(TJConnectListener listener) {

        Hashtable<String, Object> connectFlags = new Hashtable<>();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", true);
        // The SDK key comes from string resources, and the application context is passed rather
        // than the activity.
        Tapjoy.connect(mMainActivity.getApplicationContext(), mMainActivity.getString(R.string.tapjoy_sdk_key), connectFlags, listener);
    }

    public void setType(String type) {
        mCallType = type;
    }

    public void setUserID(String userId, boolean showLoading) {

        CLog.d(TAG, "setUserID in");
        CLog.d(TAG, "setUserID id = " + userId);

        // A null id returns before mUserId is overwritten, so a previously stored id stays
        // available for retries.
        if (userId == null) {
            return;
        }

        mUserId = userId;

        if (!Tapjoy.isConnected()) {

            // Reconnect first, then retry setting the user id
            tapJoyConnect(new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    CLog.d(TAG, "Tapjoy Reconnect Success");

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setUserID(mUserId, false);
                        }
                    });
                }

                @Override
                public void onConnectFailure() {
                    CLog.d(TAG, "Tapjoy Reconnect Fail");
                }
            });

            return;
        }

        if (showLoading) {
            mMainActivity.showLoadingFragment();
        }

        Tapjoy.setUserID(mUserId, new TJSetUserIDListener() {
            @Override
            public void onSetUserIDSuccess() {
                CLog.d(TAG, "onSetUserIDSuccess in");

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CLog.d(TAG, "onSetUserIDSuccess hide Loading");
                        mMainActivity.hideLoadingFragment();

                        // This is how setType followed by setUserID chains into a placement
                        // request. For example, setType("offerwall") then setUserID("u1", true)
                        // binds u1, hides the overlay, and then placementSetting shows it again
                        // for the request.
                        if (mCallType != null) {
                            placementSetting();
                        }
                    }
                });
            }

            @Override
            public void onSetUserIDFailure(String error) {
                CLog.d(TAG, "onSetUserIDFailure in error = " + error);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CLog.d(TAG, "onSetUserIDFailure hide Loading");
                        mMainActivity.hideLoadingFragment();
                    }
                });
            }
        });
    }

    public void placementSetting() {

        // Without a pending call type there is no placement name to request.
        if (mCallType == null) {
            return;
        }

        mMainActivity.showLoadingFragment();

        if (!Tapjoy.isConnected()) {

            // On reconnect this goes through setUserID rather than straight to the request. Since
            // mCallType is still set, setUserID's success callback calls placementSetting again.
            tapJoyConnect(new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    CLog.d(TAG, "Tapjoy Reconnect Success");

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setUserID(mUserId, false);
                        }
                    });
                }

                @Override
                public void onConnectFailure() {
                    CLog.d(TAG, "Tapjoy Reconnect Fail");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The overlay was shown just above, so a failed reconnect must hide it
                            // here.
                            mMainActivity.hideLoadingFragment();
                        }
                    });
                }
            });

            return;
        }

        // Only the "offerwall" placement gets the activity handed to the SDK.
        if (mCallType != null && mCallType.equals("offerwall")) {
            Tapjoy.setActivity(mMainActivity);
        }

        mVideoPlacement = Tapjoy.getPlacement(mCallType, new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement placement) {
                CLog.d(TAG, "onRequestSuccess");
            }

            @Override
            public void onRequestFailure(TJPlacement placement, TJError error) {
                CLog.d(TAG, "onRequestFailure");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMainActivity.hideLoadingFragment();
                    }
                });
            }

            @Override
            public void onContentReady(TJPlacement placement) {
                CLog.d(TAG, "onContentReady");

                // Showing is deferred until the SDK reports ready content. The overlay stays up
                // until onContentShow, or until onRequestFailure, hides it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoPlacementShow();
                    }
                });
            }

            @Override
            public void onContentShow(TJPlacement placement) {
                CLog.d(TAG, "onContentShow");

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMainActivity.hideLoadingFragment();
                    }
                });
            }

            @Override
            public void onContentDismiss(TJPlacement placement) {
                CLog.d(TAG, "onContentDismiss");
            }

            @Override
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
                CLog.d(TAG, "onPurchaseRequest");
            }

            @Override
            public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
                CLog.d(TAG, "onRewardRequest");
            }

            @Override
            public void onClick(TJPlacement placement) {
                CLog.d(TAG, "onClick");
            }
        });

        mVideoPlacement.setVideoListener(new TJPlacementVideoListener() {
            @Override
            public void onVideoStart(TJPlacement placement) {
                CLog.d(TAG, "onVideoStart");
            }

            @Override
            public void onVideoError(TJPlacement placement, String errorMsg) {
                CLog.d(TAG, "onVideoError");
            }

            @Override
            public void onVideoComplete(TJPlacement placement) {
                CLog.d(TAG, "onVideoComplete in mUserId = " + mUserId);
            }
        });

        // The connection is checked again before requesting; if it has dropped, only a log line is
        // written.
        if (Tapjoy.isConnected()) {
            mVideoPlacement.requestContent();
        } else {
            CLog.d(TAG, "isNotConnected");
        }

        // Cleared even when no request was sent, so each setType triggers at most one placement
        // request.
        mCallType = null;
    }

    private void videoPlacementShow() {

        // If content isn't ready yet, this logs and shows nothing.
        if (mVideoPlacement.isContentReady()) {
            mVideoPlacement.showContent();
        } else {
            CLog.d(TAG, "isNotContentReady");
        }
    }
}
