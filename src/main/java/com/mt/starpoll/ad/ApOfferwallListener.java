/*
 * Callbacks ApHelper sends when the offerwall closes or privacy consent is answered.
 */
package com.mt.starpoll.ad;

public interface ApOfferwallListener {
    void onClosedOfferwall();
    void onAgreePrivacy();
    void onDisagreePrivacy();
}
