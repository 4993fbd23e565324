/*
 * Wraps the Tapjoy SDK for MainActivity. It connects in the constructor and forwards activity
 * start and stop. When the SDK is disconnected, setUserId and placementSetting first reconnect and
 * then re-run themselves through the Handler. setType must come before each placementSetting,
 * because the placement name is cleared after each content request. Ready content is shown via
 * placementShow. The loading screen is hidden on show, on request failure, or on a failed
 * reconnect, and a dismissal is forwarded to the registered TapjoyCallback.
 */
package com.mt.starpoll.ad;

import android.os.Handler;

import com.mt.starpoll.MainActivity;
import com.mt.starpoll.R;
import com.mt.starpoll.utils.CLog;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapjoyHelper {

    /**
     * Lets the activity react when placement content is closed. Register it with
     * setTapjoyCallback.
     */
    public interface TapjoyCallback
    {
        void onContentDismiss();
    }

    private String TAG = TapjoyHelper.class.getSimpleName();

    public static final boolean IS_TEST = false;
    private MainActivity mMainActivity;
    /**
     * Created by the constructor on the constructing thread's Looper. Posting to it moves SDK
     * callbacks back onto that thread.
     */
    private Handler mHandler;
    private TapjoyCallback mTapjoyCallback = null;

    /**
     * The most recently requested placement, which placementShow reads.
     */
    TJPlacement mPlacement = null;
    /**
     * The placement name for the next request. Null means no request is pending.
     */
    String mCallType = null;
    /**
     * Kept so the reconnect retry in setUserId can resend the same id.
     */
    String mUserId = null;

    /**
     * Connects right away, and the listener here only logs the outcome.
     */
    public TapjoyHelper(MainActivity _mainActivity)
    {
        mMainActivity = _mainActivity;
        mHandler = new Handler();

        tapJoyConnect(new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                CLog.d(TAG, "Tapjoy Connect Success");

            }

            @Override
            public void onConnectFailure(int errorCode, String desc) {
                CLog.d(TAG, "Tapjoy Connect Fail");
            }
        });
    }

    /**
     * Forward activity lifecycle to Tapjoy. Call these from the activity's matching onStart and
     * onStop.
     */
    public void onStart()
    {
        Tapjoy.onActivityStart(mMainActivity);
    }

    public void onStop()
    {
        Tapjoy.onActivityStop(mMainActivity);
    }

    private void tapJoyConnect(final TJConnectListener _tjConnectListener)
    {
        // Using the TJC_OPTION_ENABLE_LOGGING flag enables logging.
        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", true);
        Tapjoy.connect(mMainActivity.getApplicationContext(), mMainActivity.getString(R.string.tapjoy_sdk_key), connectFlags, _tjConnectListener);
    }

    public void setType(String _type)
    {
        // The log prints the value about to be replaced, not _type.
        CLog.d(TAG, "setType mCallType = " + mCallType);
        mCallType = _type;
    }

    /**
     * A null id is ignored and the earlier id is kept. If the SDK is disconnected, it reconnects
     * and on success re-enters with mUserId. If the reconnect fails, the id is stored but never
     * sent to Tapjoy.
     */
    public void setUserId(String _userID)
    {
        CLog.d(TAG, "setUserID in id = " + _userID);

        if(_userID == null)
            return;

        mUserId = _userID;

        if(!Tapjoy.isConnected())
        {
            tapJoyConnect(new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    CLog.d(TAG, "Tapjoy Reconnect Success");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setUserId(mUserId);
                        }
                    });
                }

                @Override
                public void onConnectFailure(int errorCode, String desc) {
                    CLog.d(TAG, "Tapjoy Reconnect Fail");
                }
            });

            return;
        }

        // Both outcomes only log, after posting to the Handler.
        Tapjoy.setUserID(_userID, new TJSetUserIDListener() {
            @Override
            public void onSetUserIDSuccess() {
                CLog.d(TAG, "onSetUserIDSuccess in");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CLog.d(TAG, "onSetUserIDSuccess hide Loading");
                    }
                });
            }

            // Called when setUserID fails.
            @Override
            public void onSetUserIDFailure(String error){
                CLog.d(TAG, "onSetUserIDFailure in error = " + error);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CLog.d(TAG, "onSetUserIDFailure hide Loading");
                    }
                });
            }
        });
    }

    /**
     * Does nothing when setType was not called since the last request. The loading screen is shown
     * before the connection check, so the reconnect path also shows it.
     */
    public void placementSetting()
    {
        CLog.d(TAG, "placementSetting in mCallType = " + mCallType);

        if(mCallType == null) return;

        mMainActivity.showLoadingFragment();

        if(!Tapjoy.isConnected())
        {
            tapJoyConnect(new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    CLog.d(TAG, "Tapjoy Reconnect Success");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // mCallType is still set here because the reconnect path returns
                            // before it is cleared, so the retry requests the same placement.
                            placementSetting();
                        }
                    });
                }

                @Override
                public void onConnectFailure(int errorCode, String desc) {
                    CLog.d(TAG, "Tapjoy Reconnect Fail");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mMainActivity.hideLoadingFragment();
                        }
                    });
                }
            });

            return;
        }


        // Only the "offerwall" placement hands the activity to Tapjoy before the request.
        if (mCallType != null && mCallType.equals("offerwall")) {
            Tapjoy.setActivity(mMainActivity);
        }

        mPlacement = Tapjoy.getPlacement(mCallType, new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement tjPlacement) {
                CLog.d(TAG, "onRequestSuccess");
            }

            @Override
            public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
                CLog.d(TAG, "onRequestFailure");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMainActivity.hideLoadingFragment();
                    }
                });
            }

            // Shows content as soon as it is ready, posted to the Handler's thread.
            @Override
            public void onContentReady(TJPlacement tjPlacement) {
                CLog.d(TAG, "onContentReady");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        placementShow();
                    }
                });
            }

            @Override
            public void onContentShow(TJPlacement tjPlacement) {
                CLog.d(TAG, "onContentShow");

                // The loading screen is hidden here, once content actually appears. A failed
                // request or reconnect hides it too.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMainActivity.hideLoadingFragment();
                    }
                });
            }

            // Forwarded directly rather than posted, so the callback runs on whatever thread
            // Tapjoy uses.
            @Override
            public void onContentDismiss(TJPlacement tjPlacement) {
                CLog.d(TAG, "onContentDismiss");
                if(mTapjoyCallback != null)
                    mTapjoyCallback.onContentDismiss();
            }

            @Override
            public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
                CLog.d(TAG, "onPurchaseRequest");
            }

            @Override
            public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
                CLog.d(TAG, "onRewardRequest");
            }

            @Override
            public void onClick(TJPlacement tjPlacement) {
                CLog.d(TAG, "onClick");
            }
        });

        // The connection is checked again, and when disconnected the placement is created but no
        // content is requested.
        if (Tapjoy.isConnected()) {
            mPlacement.requestContent();
        }
        else
        {
            CLog.d(TAG, "isNotConnected");
        }

        // Consumes the type, so a second call without setType returns at the null check.
        mCallType = null;
    }

    /**
     * Uses mPlacement as it is now. If placementSetting ran again before content was ready, this
     * is the newer placement.
     */
    private void placementShow()
    {
        // Shows the placement content once it is ready.
        if (mPlacement.isContentReady()) {
            mPlacement.showContent();
        }
        else
        {
            CLog.d(TAG, "isNotContentReady");
        }
    }

    /**
     * Replaces any earlier callback, and passing null stops dismiss forwarding.
     */
    public void setTapjoyCallback(TapjoyCallback tapjoyCallback)
    {
        mTapjoyCallback = tapjoyCallback;
    }
}
