/* Stand-in for Google Sign-In's GoogleSignIn (Google sign-in can't be reached here). */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** The account in the result, or an ApiException with the result's status code. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getExtras() == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR)));
        }
        // The status comes from a plain int extra that this stub defines, not from the Status
        // object the SDK packs into the result.
        if (data.hasExtra(GoogleSignInClient.EXTRA_STATUS_CODE)) {
            int statusCode = data.getIntExtra(GoogleSignInClient.EXTRA_STATUS_CODE, CommonStatusCodes.ERROR);
            return Tasks.forException(new ApiException(new Status(statusCode)));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getExtras()));
    }
}
