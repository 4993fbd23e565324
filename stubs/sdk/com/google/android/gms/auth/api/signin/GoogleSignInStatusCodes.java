/* Stand-in for Google Sign-In's GoogleSignInStatusCodes. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Lacks SIGN_IN_CURRENTLY_IN_PROGRESS (12502), which the SDK defines.
 */
public class GoogleSignInStatusCodes extends CommonStatusCodes {
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;
}
