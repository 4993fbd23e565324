/* Stand-in for the AdPopcorn offerwall SDK's event listener. */
package com.igaworks.adpopcorn.interfaces;

public interface IAdPOPcornEventListener {
    void OnClosedOfferWallPage();

    void OnAgreePrivacy();

    void OnDisagreePrivacy();

    void OnCompletedCampaign();
}
