/*
 * Stand-in for the Fyber SDK's OfferWallRequester (Fyber can't be reached here). A request needs a
 * started SDK and a placement; the available ad is the intent of the offer wall screen.
 */
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;

public class OfferWallRequester {
    public static final String ACTION_OFFER_WALL = "com.fyber.OFFER_WALL";

    private final RequestCallback callback;
    private String placementId;

    private OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    public OfferWallRequester withPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    /**
     * Decides from local state alone and answers on the main looper without contacting any server,
     * unlike the Fyber SDK, which requests the offer wall from its backend.
     */
    public void request(Context context) {
        Fyber fyber = Fyber.getStarted();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fyber == null) {
                callback.onRequestError(new RequestError("The SDK was not started"));
            } else if (placementId == null || placementId.trim().isEmpty()) {
                callback.onAdNotAvailable(AdFormat.OFFER_WALL);
            } else {
                callback.onAdAvailable(new Intent(ACTION_OFFER_WALL)
                        .putExtra(AdFormat.EXTRA_AD_FORMAT, AdFormat.OFFER_WALL.name())
                        .putExtra("app_id", fyber.getAppId())
                        .putExtra("user_id", fyber.getUserId())
                        .putExtra("placement_id", placementId));
            }
        });
    }
}
