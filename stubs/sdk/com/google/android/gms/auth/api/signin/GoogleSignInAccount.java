/* Stand-in for Google Sign-In's GoogleSignInAccount: the account that the sign-in result carries. */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

/**
 * Each getter reads one string extra of the sign-in result; unlike the SDK's account, it has no
 * server auth code, granted scopes or Account.
 */
public class GoogleSignInAccount {
    private final Bundle fields;

    GoogleSignInAccount(Bundle fields) {
        this.fields = fields;
    }

    public String getIdToken() {
        return fields.getString(GoogleSignInClient.EXTRA_ID_TOKEN);
    }

    public String getDisplayName() {
        return fields.getString(GoogleSignInClient.EXTRA_DISPLAY_NAME);
    }

    public String getGivenName() {
        return fields.getString(GoogleSignInClient.EXTRA_GIVEN_NAME);
    }

    public String getFamilyName() {
        return fields.getString(GoogleSignInClient.EXTRA_FAMILY_NAME);
    }

    public String getEmail() {
        return fields.getString(GoogleSignInClient.EXTRA_EMAIL);
    }

    public String getId() {
        return fields.getString(GoogleSignInClient.EXTRA_ID);
    }

    public Uri getPhotoUrl() {
        String photo = fields.getString(GoogleSignInClient.EXTRA_PHOTO_URL);
        return photo == null ? null : Uri.parse(photo);
    }
}
