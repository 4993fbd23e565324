/* Stand-in for the Fyber SDK's User settings. */
package com.fyber.user;

import android.content.Context;

public class User {
    private static Boolean gdprConsent;

    public static void setGdprConsent(boolean consent, Context context) {
        gdprConsent = consent;
    }
}
