/*
 * Wraps the Fyber offer wall SDK for MainActivity. The SDK starts only once a user id, app id and
 * security token are all non-blank, so setUserId is what first makes onResume do anything.
 * showOfferwall shows the loading screen and requests the placement with this helper as callback.
 * onAdAvailable launches an offer wall intent for result, and the isShowOfferwall and intent
 * fields act as a guard so only one is launched until resetOfferwall clears them. Not-available
 * and error callbacks reset the guard and hide the loading screen.
 */
package com.mt.starpoll.ad;

import android.content.Intent;
import android.os.Handler;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.user.User;
import com.mt.starpoll.MainActivity;
import com.mt.starpoll.R;
import com.mt.starpoll.utils.CLog;

public class DtHelper implements RequestCallback
{
    private String TAG = DtHelper.class.getSimpleName();
    private Handler handler = new Handler();
    private String userId, appId, securityToken, placementId;
    /**
     * isInit turns true after the SDK starts. isShowOfferwall stays true from launching the offer
     * wall until resetOfferwall.
     */
    private boolean isInit, isShowOfferwall;
    /**
     * Holds the launched offer wall intent. While non-null, later onAdAvailable calls are ignored.
     */
    private Intent intent;
    private MainActivity mainActivity;

    /**
     * Passed to startActivityForResult, so the activity can pick out the offer wall's result by
     * this code.
     */
    public static final int OFFERWALL_REQUEST_CODE = 8795;

    public DtHelper(MainActivity _mainActivity)
    {
        userId = null;
        appId = _mainActivity.getString(R.string.dt_app_id);
        securityToken = _mainActivity.getString(R.string.dt_security_token);
        placementId = _mainActivity.getString(R.string.dt_security_token);
        isInit = false;
        intent = null;
        isShowOfferwall = false;

        if(_mainActivity != null)
        {
            mainActivity = _mainActivity;
            appId = _mainActivity.getString(R.string.dt_app_id);
            securityToken = _mainActivity.getString(R.string.dt_security_token);
            placementId = _mainActivity.getString(R.string.dt_placement_id);
        }
        else
        {
            mainActivity = null;
            appId = null;
            securityToken = null;
            placementId = null;
        }
    }

    /**
     * Each blank check returns early with its own warning. For example, a userId of "  " trims to
     * empty and stops here. Every call that passes all three checks calls start again.
     */
    public void onResume()
    {
        CLog.i(TAG, "onResume in");

        if(userId == null || userId.trim().isEmpty())
        {
            CLog.w(TAG, "onResume userId is null");
            return;
        }

        if(appId == null || appId.trim().isEmpty())
        {
            CLog.w(TAG, "onResume appId is null");
            return;
        }

        if(securityToken == null || securityToken.trim().isEmpty())
        {
            CLog.w(TAG, "onResume securityToken is null");
            return;
        }

        Fyber.with(appId, mainActivity)
                .withUserId(userId)
                .withSecurityToken(securityToken)
                .start();

        isInit = true;
    }


    /**
     * When isInit is false, this only logs, and the request is still sent. The loading screen
     * shown here is hidden by resetOfferwall on the not-available and error paths.
     */
    public void showOfferwall()
    {
        CLog.i(TAG, "showOfferwall in");

        if(!isInit)
        {
            CLog.w(TAG, "showOfferwall isInit is false");
        }

        mainActivity.showLoadingFragment();
        OfferWallRequester.create(this).withPlacementId(placementId).request(mainActivity);
    }

    /**
     * Ignores repeat callbacks while an offer wall is open or an intent is held. Formats other
     * than OFFER_WALL are logged and leave the state unchanged.
     */
    @Override
    public void onAdAvailable(Intent _intent)
    {
        CLog.i(TAG, "onAdAvailable in");

        if(isShowOfferwall)
        {
            CLog.w(TAG, "onAdAvailable isShowOfferwall is true");
            return;
        }

        if(intent != null)
        {
            CLog.w(TAG, "onAdAvailable intent is not null");
            return;
        }


        final AdFormat adFormat = AdFormat.fromIntent(_intent);
        CLog.i(TAG, "onAdAvailable adFormat: " + adFormat);

        if(adFormat == AdFormat.OFFER_WALL)
        {
            isShowOfferwall = true;
            intent = _intent;
            mainActivity.startActivityForResult(_intent, OFFERWALL_REQUEST_CODE);
        }
    }

    @Override
    public void onAdNotAvailable(AdFormat adFormat)
    {
        CLog.i(TAG, "onAdNotAvailable in adFormat: " + adFormat);
        resetOfferwall();
    }


    @Override
    public void onRequestError(RequestError requestError)
    {
        CLog.i(TAG, "onRequestError in requestError: " + requestError.getDescription());
        resetOfferwall();
    }

    public void setGdpr(boolean _gdpr)
    {
        User.setGdprConsent(_gdpr, mainActivity);
    }

    /**
     * Stores the id, then runs onResume so the SDK starts as soon as an id is known. A null id
     * only logs a warning.
     */
    public void setUserId(String _userId)
    {
        userId = _userId;
        onResume();
    }

    /**
     * Clears both guards so the next onAdAvailable can launch an offer wall again.
     */
    public void resetOfferwall()
    {
        CLog.i(TAG, "resetOfferwall in");
        intent = null;
        isShowOfferwall = false;
        mainActivity.hideLoadingFragment();
    }

    public boolean isShowOfferwall()
    {
        CLog.i(TAG, "isShowOfferwall in");
        return isShowOfferwall;
    }
}
