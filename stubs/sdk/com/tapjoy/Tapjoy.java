/*
 * Stand-in for the Tapjoy SDK (Tapjoy can't be reached here). connect succeeds for a non-blank
 * SDK key, on the main thread; the user id needs a connection.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy {
    private static boolean connected;
    private static String userId;
    private static Activity activity;

    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags,
                               TJConnectListener listener) {
        post(() -> {
            // Here any non-blank key connects, with no network call, and the context and flags are
            // ignored; the Tapjoy SDK checks the key with its servers.
            connected = sdkKey != null && !sdkKey.trim().isEmpty();
            if (connected) {
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailure(-1, "SDK key is missing");
            }
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setUserID(String id, TJSetUserIDListener listener) {
        post(() -> {
            if (!connected || id == null || id.isEmpty()) {
                listener.onSetUserIDFailure(connected ? "user id is empty" : "not connected");
                return;
            }
            userId = id;
            listener.onSetUserIDSuccess();
        });
    }

    public static String getUserId() {
        return userId;
    }

    public static void onActivityStart(Activity started) {
        activity = started;
    }

    public static void onActivityStop(Activity stopped) {
        if (activity == stopped) {
            activity = null;
        }
    }

    public static void setActivity(Activity current) {
        activity = current;
    }

    static Activity getActivity() {
        return activity;
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
