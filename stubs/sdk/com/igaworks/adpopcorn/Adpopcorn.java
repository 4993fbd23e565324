/*
 * Stand-in for the AdPopcorn offerwall SDK (the ad service can't be reached here). The offerwall
 * page is a dialog for the user set with setUserId; closing it tells the event listener.
 */
package com.igaworks.adpopcorn;

import android.app.AlertDialog;
import android.content.Context;

import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;

public class Adpopcorn {
    private static IAdPOPcornEventListener eventListener;
    private static String userId;

    public static void setEventListener(Context context, IAdPOPcornEventListener listener) {
        eventListener = listener;
    }

    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public static void openOfferwall(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("오퍼월")
                .setMessage(userId == null ? "로그인이 필요합니다." : "참여할 캠페인이 없습니다.")
                .setPositiveButton("닫기", (dialog, which) -> {
                    if (eventListener != null) {
                        eventListener.OnClosedOfferWallPage();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
