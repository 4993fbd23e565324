/*
 * Splash screen that asks the server for the latest app version, then either opens MainActivity
 * after a short delay or first shows an update dialog. onCreate starts the request through
 * ApiManager. The listener parses the JSON reply and compares the server version with the
 * installed one part by part. From that it decides between a required update, an optional one, or
 * none. Both the dialog and the delayed start are posted to the activity's handler, and each skips
 * its work once the activity is finishing. A failed request or a parsing failure falls through to
 * MainActivity.
 */
package com.mt.starpoll;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.mt.starpoll.utils.ApiManager;
import com.mt.starpoll.utils.CLog;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    private String TAG = "SplashActivity";
    private static int SPLASH_TIME_OUT = 1000;
    /**
     * Bound to the looper of the thread that creates the activity, so posted runnables run there
     * whichever thread calls onResponse.
     */
    private final Handler handler = new Handler();
    private ApiManager mApiManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CLog.d(TAG, "onCreate in");

        setContentView(R.layout.activity_splash);
        // Every path through onResponse schedules exactly one of two things: the update dialog or
        // startMainActivity, never both.
        ApiManager.ApiListener apiListener = new ApiManager.ApiListener() {

            @Override
            public void onResponse(int apiState, int httpResultCode, String httpResultData) {
                CLog.d(TAG, "apiState = " + apiState + ", httpResultCode = "
                        + httpResultCode + ", httpResultData = " + httpResultData);
                // Only a successful call with HTTP 200 and a body is parsed. Any other outcome
                // skips straight to startMainActivity at the end.
                if (apiState == ApiManager.API_SUCCESS
                        && httpResultCode == 200
                        && httpResultData != null) {
                    try {
                        JSONObject resObjJson = new JSONObject(httpResultData);
                        // resultCode is read as a string and then parsed, so a missing key or a
                        // non-numeric value throws and is caught below. Any code other than 1 also
                        // ends in startMainActivity.
                        int replyCode = Integer.parseInt(resObjJson.getString("resultCode"));
                        if (replyCode == 1) {
                            JSONObject dataObjJson = resObjJson.getJSONObject("data");
                            // The server's version for this platform, expected as three
                            // dot-separated numbers such as "2.1.0".
                            String nVersionFianl = dataObjJson.getString("android");
                            CLog.d(TAG, "New Version = " + nVersionFianl);

                            boolean majorUpdate = false;
                            String negativeButtonStr = "";

                            SharedPreferences spPrefs  = getSharedPreferences(getString(R.string.sp_id),
                                    MODE_PRIVATE);
                            // A stored value is the server version the user last declined. While the
                            // server still reports it, it replaces the installed version, so the same
                            // optional update is not offered again.
                            String sCurrentVersion = spPrefs.getString(getString(R.string.sp_update_check),
                                    "");
                            if (sCurrentVersion == null || !sCurrentVersion.equals(nVersionFianl)) {
                                Context context = getApplicationContext();
                                // getPackageInfo throws a checked exception when the package is
                                // not found; the catch below handles it like any other failure.
                                sCurrentVersion = context.getPackageManager()
                                        .getPackageInfo(context.getPackageName(),0).versionName;
                                CLog.d(TAG, "real current Version = " + sCurrentVersion);
                            } else {
                                CLog.d(TAG, "SharedPreferences current Version = " + sCurrentVersion);
                            }

                            int[] nVersionServer = new int[3];
                            int[] nVersionCurrent = new int[3];
                            String[] nVersionSplitServer = nVersionFianl.split("\\.");
                            String[] nVersionSplitCurrent = sCurrentVersion.split("\\.");

                            nVersionServer[0] = Integer.parseInt(nVersionSplitServer[0]);
                            nVersionServer[1] = Integer.parseInt(nVersionSplitServer[1]);
                            nVersionServer[2] = Integer.parseInt(nVersionSplitServer[2]);

                            nVersionCurrent[0] = Integer.parseInt(nVersionSplitCurrent[0]);
                            nVersionCurrent[1] = Integer.parseInt(nVersionSplitCurrent[1]);
                            nVersionCurrent[2] = Integer.parseInt(nVersionSplitCurrent[2]);

                            boolean needUpdate = false;
                            negativeButtonStr = getString(R.string.native_popup_cancel);

                            // Compares major, then minor, then patch. A higher major or minor is a
                            // required update: server 2.1.0 against 2.0.5 sets both flags. A
                            // higher patch with equal major and minor is optional: 2.0.6 against
                            // 2.0.5. An equal or lower server version, such as 2.0.5 against
                            // 2.1.0, sets neither flag.
                            if ((nVersionServer[0] > nVersionCurrent[0])) {
                                majorUpdate = true;
                                needUpdate = true;
                                negativeButtonStr = getString(R.string.native_popup_close);
                            } else if((nVersionServer[0] == nVersionCurrent[0])
                                && (nVersionServer[1] > nVersionCurrent[1])) {
                                majorUpdate = true;
                                needUpdate = true;
                                negativeButtonStr = getString(R.string.native_popup_close);
                            } else if ((nVersionServer[0] == nVersionCurrent[0])
                                    && (nVersionServer[1] == nVersionCurrent[1])
                                    && (nVersionServer[2] > nVersionCurrent[2])) {
                                majorUpdate = false;
                                needUpdate = true;
                                negativeButtonStr = getString(R.string.native_popup_cancel);
                            }

                            if(needUpdate) {
                                // Final copies of the mutable locals, so the posted runnable and
                                // the button listeners can capture them.
                                final String negativeButtonStrFianl = negativeButtonStr;
                                final boolean sMajorUpdateFianl = majorUpdate;
                                // The dialog is built and shown through the handler created with
                                // this activity, unless the user has left it by then.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isFinishing()) {
                                            return;
                                        }

                                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                                        builder.setCancelable(false); //뒤로가기, 배경 눌렀을 때 종료 안되게 함
                                        builder.setTitle(R.string.native_popup_title);


                                        // Choosing to update finishes the splash without ever
                                        // starting MainActivity.
                                        builder.setPositiveButton(R.string.native_popup_ok,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        String package_name = getPackageName();
                                                        try {
                                                            // Tries the store app's market: scheme first. When
                                                            // no activity handles it, startActivity throws
                                                            // ActivityNotFoundException and the web page for the
                                                            // same package id opens instead.
                                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
                                                        } catch (ActivityNotFoundException anfe) {
                                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
                                                        }
                                                        dialog.dismiss();
                                                        finish();
                                                    }
                                                }).setNegativeButton(negativeButtonStrFianl,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        dialog.dismiss();
                                                        // A required update leaves no way forward, so
                                                        // declining it closes the activity. Declining an
                                                        // optional update records the declined server
                                                        // version, then continues to MainActivity as if no
                                                        // update had been offered.
                                                        if (sMajorUpdateFianl) {
                                                            finish();
                                                        } else {
                                                            SharedPreferences spPrefs  = getSharedPreferences(getString(R.string.sp_id),
                                                                    MODE_PRIVATE);
                                                            SharedPreferences.Editor prefsEditor = spPrefs.edit();
                                                            prefsEditor.putString(getString(R.string.sp_update_check), nVersionFianl);
                                                            // commit writes synchronously, so the declined
                                                            // version is stored before startMainActivity is
                                                            // called.
                                                            prefsEditor.commit();
                                                            startMainActivity();
                                                        }
                                                    }
                                                });
                                        // The message matches what the negative button does: a
                                        // must-upgrade text for a major or minor update, an
                                        // optional one for a patch.
                                        if(sMajorUpdateFianl){
                                            builder.setMessage(R.string.starpoll_must_upgrade_msg);
                                        } else {
                                            builder.setMessage(R.string.starpoll_upgrade_msg);
                                        }
                                        builder.show();

                                    }
                                });

                                // Returns so that the startMainActivity call at the end does not
                                // run while the dialog is up; the dialog's buttons decide what
                                // follows.
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // Any JSON, parse, index or package lookup failure is only logged, then
                        // control continues to startMainActivity.
                        CLog.printExcpetion(e);
                    }
                }
                startMainActivity();
            }
        };
        // The request is sent only after the listener exists; its result arrives in onResponse.
        mApiManager = new ApiManager(this);
        mApiManager.appVersion(apiListener);
    }

    private void startMainActivity() {
        // Waits SPLASH_TIME_OUT (1000 ms), then opens MainActivity and finishes this activity so
        // it is not left on the back stack. Nothing opens when the user has left it by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // This method will be executed once the timer is over
                // Start your app main activity
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }
}
