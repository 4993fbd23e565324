/*
 * Stand-in for the AdPopcorn SSP SDK (the ad service can't be reached here). Init finishes on the
 * main thread; the ad server's fill is the set of placements given to setInventory: a load for
 * any other placement is a no-fill (SSPErrorCode.NO_AD).
 */
package com.igaworks.ssp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdPopcornSSP {
    private static boolean initialized;
    private static String userId;
    private static final Set<String> inventory = new HashSet<>();

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void init(Context context, SdkInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            listener.onInitializationFinished();
        });
    }

    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public static void gdprConsentAvailable(boolean consent) {
    }

    public static void destroy() {
        initialized = false;
    }

    /** The placements that the ad server has an ad for. */
    public static synchronized void setInventory(String... placementIds) {
        inventory.clear();
        inventory.addAll(Arrays.asList(placementIds));
    }

    public static synchronized boolean hasAd(String placementId) {
        return placementId != null && inventory.contains(placementId);
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
