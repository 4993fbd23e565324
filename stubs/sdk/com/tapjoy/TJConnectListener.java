/* Stand-in for the Tapjoy SDK's TJConnectListener (Tapjoy can't be reached here). */
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure(int errorCode, String desc);
}
