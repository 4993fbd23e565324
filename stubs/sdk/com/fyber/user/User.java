/* Stand-in for the Fyber SDK's User settings. */
package com.fyber.user;

import android.content.Context;

public class User {
    public static void setGdprConsent(boolean consent, Context context) {
    }
}
