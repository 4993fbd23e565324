/*
 * Static accessors for one private preferences file named STARPOLL, with each setter/getter pair
 * using one key. Setters use apply, which updates the in-memory copy at once and writes to disk in
 * the background. A later get therefore sees the new value, but a process kill before the write
 * finishes can lose it. String getters fall back to "" and boolean ones to false, while the
 * purchase getters return the caller's default. AwsSNSHelper reads and writes the language and
 * endpoint ARN entries to decide when to resubscribe.
 */
package com.mt.starpoll.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    private static final String DEFAULT_VALUE_STRING = "";
    private static final String PREFERENCES_NAME = "STARPOLL";
    /**
     * These key names locate saved values; renaming one leaves data stored under the old name
     * unread.
     */
    private static final String fcmToken = "fCMToken";
    private static final String language = "languageKey";
    private static final String endpointArn = "endpointArn";
    private static final String pushCheckKey = "pushCheckKey";
    private static final String firstRunAppCheckKey = "firstRunAppCheckKey";
    private static final String purchaseState = "purchaseState";
    private static final String purchaseToken = "purchaseToken";
    private static final String purchaseProductName = "purchaseProductName";
    private static final String purchaseUserId = "purchaseUserId";
    private static final String purchaseConfirmRetryCnt = "purchaseConfirmRetryCnt";
    private static final String purchaseAddPointRetryCnt = "purchaseAddPointRetryCnt";

    /**
     * Android caches the instance per name within a process, so each accessor reopening it is
     * cheap.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setFcmToken(Context context, String value) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(fcmToken, value);
        editor.apply();
    }

    public static String getFcmToken(Context context) {
        return getPreferences(context).getString(fcmToken, DEFAULT_VALUE_STRING);
    }

    public static void setLanguage(Context context, String value) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(language, value);
        editor.apply();
    }

    /**
     * Returns "" until a language is saved; AwsSNSHelper treats any difference from the requested
     * code as a change.
     */
    public static String getLanguage(Context context) {
        return getPreferences(context).getString(language, "");
    }

    public static void setEndpointArn(Context context, String value) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(endpointArn, value);
        editor.apply();
    }

    /**
     * Holds the SNS subscription ARN written by AwsSNSHelper.subscribeTopic; "" means none is
     * stored.
     */
    public static String getEndpointArn(Context context) {
        return getPreferences(context).getString(endpointArn, "");
    }

    public static void setPushCheck(Context context, boolean value) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(pushCheckKey, value);
        editor.apply();
    }

    /**
     * Reads false until setPushCheck has stored a value.
     */
    public static boolean getPushCheck(Context context) {
        return getPreferences(context).getBoolean(pushCheckKey, false);
    }

    public static void setFirstRunAppCheckKey(Context context, boolean value) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(firstRunAppCheckKey, value);
        editor.apply();
    }
    /**
     * Reads false until setFirstRunAppCheckKey has stored a value.
     */
    public static boolean getFirstRunAppCheckKey(Context context) {
        return getPreferences(context).getBoolean(firstRunAppCheckKey, false);
    }

    // 결제
    public static void setPurchaseState(Context context, int value) {
        // Stored as an int. Reading this key with a getter of another type, such as getString,
        // throws ClassCastException, so each key must keep one type.
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(purchaseState, value);
        editor.apply();
    }

    /**
     * defValue is returned only when nothing has been stored yet; a stored value always wins.
     */
    public static int getPurchaseState(Context context, int defValue) {
        return getPreferences(context).getInt(purchaseState, defValue);
    }

    public static void setPurchaseToken(Context context, String value) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(purchaseToken, value);
        editor.apply();
    }

    /**
     * Returns defValue, which may be null, until a token is stored.
     */
    public static String getPurchaseToken(Context context, String defValue) {
        return getPreferences(context).getString(purchaseToken, defValue);
    }

    public static void setPurchaseProductName(Context context, String value) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(purchaseProductName, value);
        editor.apply();
    }

    public static String getPurchaseProductName(Context context, String defValue) {
        return getPreferences(context).getString(purchaseProductName, defValue);
    }

    public static void setPurchaseUserId(Context context, String value) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(purchaseUserId, value);
        editor.apply();
    }

    public static String getPurchaseUserId(Context context, String defValue) {
        return getPreferences(context).getString(purchaseUserId, defValue);
    }

    /**
     * Only stores the count; incrementing and resetting it are left to the caller.
     */
    public static void setPurchaseConfirmRetryCnt(Context context, int value) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(purchaseConfirmRetryCnt, value);
        editor.apply();
    }

    public static int getPurchaseConfirmRetryCnt(Context context, int defValue) {
        return getPreferences(context).getInt(purchaseConfirmRetryCnt, defValue);
    }

    /**
     * Same pattern as the confirm retry counter, under its own key, so the two counts never affect
     * each other.
     */
    public static void setPurchaseAddPointRetryCnt(Context context, int value) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(purchaseAddPointRetryCnt, value);
        editor.apply();
    }

    public static int getPurchaseAddPointRetryCnt(Context context, int defValue) {
        return getPreferences(context).getInt(purchaseAddPointRetryCnt, defValue);
    }

}
