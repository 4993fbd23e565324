/*
 * Stand-in for the LINE SDK's LineLoginApi (LINE login can't be reached here). The login intent
 * names the channel, scopes and nonce; its result carries EXTRA_ID_TOKEN on success, or
 * EXTRA_RESPONSE_CODE and EXTRA_ERROR_MESSAGE; a result with neither is a cancel.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_NONCE = "nonce";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_RESPONSE_CODE = "response_code";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.scopes) {
            scopes.add(scope.getCode());
        }
        // Unlike the LINE SDK, whose intent starts its own login activity, this stub returns a
        // bare action intent that carries only these extras.
        return new Intent(ACTION_LOGIN)
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes)
                .putExtra(EXTRA_NONCE, params.nonce);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        // In this stub a null intent gives CANCEL, whereas the LINE SDK returns an INTERNAL_ERROR
        // result for it.
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken != null) {
            return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineIdToken(idToken), new LineApiError(null));
        }
        String code = data == null ? null : data.getStringExtra(EXTRA_RESPONSE_CODE);
        String message = data == null ? null : data.getStringExtra(EXTRA_ERROR_MESSAGE);
        LineApiResponseCode responseCode = code == null ? LineApiResponseCode.CANCEL : LineApiResponseCode.valueOf(code);
        return new LineLoginResult(responseCode, null, new LineApiError(message));
    }
}
