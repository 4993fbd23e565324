/*
 * Stand-in for Google's User Messaging Platform ConsentForm (UMP can't be reached here). The form
 * is a dialog: agreeing sets the status to OBTAINED; either button dismisses it.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final ConsentInformation information;

    ConsentForm(ConsentInformation information) {
        this.information = information;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("개인 맞춤 광고를 위한 데이터 사용에 동의하십니까?")
                .setPositiveButton("동의", (dialog, which) -> {
                    information.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
                    listener.onConsentFormDismissed(null);
                })
                .setNegativeButton("관리", (dialog, which) -> listener.onConsentFormDismissed(null))
                .setCancelable(false)
                .show();
    }
}
