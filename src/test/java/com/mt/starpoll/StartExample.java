/*
 * Waits for one of two outcomes of the splash: a dialog, whose title, message and negative and
 * positive button labels are printed before returning, or the splash finishing, after which the
 * intent it started is replayed into a real MainActivity and the WebView's last loaded URL is
 * printed. The dialog check runs first, so a shown dialog wins even if the splash is also
 * finishing. The server is stopped in the finally block, so a timeout, a failed cast or a missing
 * view still releases it.
 */
package com.mt.starpoll;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServers;

/**
 * The start example (README): starts the stub API server, launches SplashActivity as the launcher
 * does, lets the version check and the 1 s delay run, and prints what is on screen. The server's
 * latest version is -Dlatest.version.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        StubServers server = new StubServers().start();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            // Splash work arrives from other threads and waits in fake time, so the looper is
            // stepped until either outcome; Waits.until fails the test after 15 real seconds.
            Waits.until(() -> ShadowDialog.getLatestDialog() != null || splash.isFinishing());

            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            if (dialog != null) {
                System.out.println("Update dialog: " + text(dialog.findViewById(androidx.appcompat.R.id.alertTitle)));
                System.out.println("  " + text(dialog.findViewById(android.R.id.message)));
                System.out.println("  [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "] ["
                        + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
                return;
            }
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            WebView webView = main.findViewById(R.id.main_web_view);
            System.out.println(main.getClass().getSimpleName() + ": " + shadowOf(webView).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
