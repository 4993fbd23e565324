/* Stand-in for the AdPopcorn SSP SDK's SdkInitListener (the ad service can't be reached here). */
package com.igaworks.ssp;

public interface SdkInitListener {
    void onInitializationFinished();
}
