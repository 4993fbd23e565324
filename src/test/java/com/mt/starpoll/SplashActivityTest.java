/*
 * Checks the splash screen's version check against the stub server. The same version opens
 * MainActivity, and a newer patch offers an optional update whose declined version is remembered.
 * A newer minor version requires an update, and failures of the check still open MainActivity. The
 * server's version or key is set before each launch, and the helpers read what the splash started
 * and press dialog buttons.
 */
package com.mt.starpoll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private StubServers server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new StubServers().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Waits until the version answer has either raised a dialog or made the activity finish,
     * because the request completes off the main thread.
     */
    private SplashActivity launch() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = controller.get();
        Waits.until(() -> ShadowDialog.getLatestDialog() != null || activity.isFinishing());
        return activity;
    }

    /**
     * The main screen is started by component and the store by data URI, so this returns the class
     * name or else the data string, and null when nothing was started.
     */
    private static String nextStarted(SplashActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null
                ? intent.getComponent().getClassName() : intent.getDataString();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks a dialog button and gives back its text. */
    private static String click(AlertDialog dialog, int which) {
        android.widget.Button button = dialog.getButton(which);
        button.performClick();
        // Idling lets the click's handler run before the caller checks what it did.
        shadowOf(Looper.getMainLooper()).idle();
        return button.getText().toString();
    }

    @Test
    public void sameVersionOpensMainActivity() {
        SplashActivity activity = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void newerPatchOffersUpdateAndCancelRemembersTheDeclinedVersion() {
        // 1.4.3 differs from the installed version only in its last part, which is expected to
        // give an optional update.
        server.setLatestVersion("1.4.3");
        SplashActivity activity = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.starpoll_upgrade_msg), message(dialog));
        // The negative button reads as cancel; choosing it saves the offered version under
        // sp_update_check and still goes on to MainActivity.
        assertEquals(context.getString(R.string.native_popup_cancel), click(dialog, DialogInterface.BUTTON_NEGATIVE));
        Waits.until(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
        assertEquals("1.4.3", context.getSharedPreferences(context.getString(R.string.sp_id), 0)
                .getString(context.getString(R.string.sp_update_check), ""));

        // The declined version is not offered again.
        ShadowDialog.reset();
        // The same 1.4.3 offer is skipped because it matches the saved declined version.
        SplashActivity again = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), nextStarted(again));

        // Once the installed app is as new as the server's version, an older declined one no
        // longer counts.
        context.getSharedPreferences(context.getString(R.string.sp_id), 0).edit()
                .putString(context.getString(R.string.sp_update_check), "1.3.9").commit();
        // An older declined version no longer suppresses anything; with the server at 1.4.2 there
        // is simply nothing to offer.
        server.setLatestVersion("1.4.2");
        SplashActivity updated = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), nextStarted(updated));
    }

    @Test
    public void newerMinorRequiresUpdate() {
        // A change in the middle part (1.5.0) makes the update mandatory; the negative button
        // reads as close, finishes the splash and starts nothing.
        server.setLatestVersion("1.5.0");
        SplashActivity activity = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.starpoll_must_upgrade_msg), message(dialog));
        assertEquals(context.getString(R.string.native_popup_close), click(dialog, DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
        assertNull(nextStarted(activity));

        // OK opens the store page of the app.
        ShadowDialog.reset();
        SplashActivity second = launch();
        // The positive button opens the package's store page through a market URI and also
        // finishes.
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.mt.starpoll", nextStarted(second));
        assertTrue(second.isFinishing());
    }

    @Test
    public void leavingBeforeTheAnswerShowsAndOpensNothing() throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (String version : new String[]{"1.5.0", "1.4.2"}) {
            server.setLatestVersion(version);
            // Only created, not resumed, and left at once with back; for both a mandatory and a
            // same version, the late answer must show no dialog and start nothing.
            SplashActivity left = Robolectric.buildActivity(SplashActivity.class).create().get();
            left.onBackPressed();
            // The answer has come once it has posted its dialog or its delayed start.
            for (int i = 0; i < 1500 && main.isIdle() && main.getNextScheduledTaskTime().isZero(); i++) {
                Thread.sleep(10);
            }
            // Two seconds of looper time let any delayed start run, so its absence afterwards is
            // meaningful.
            main.idleFor(Duration.ofSeconds(2));
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(nextStarted(left));
        }
    }

    @Test
    public void versionCheckFailuresStillOpenMainActivity() {
        // A server that rejects the app's key, or one that is stopped entirely, still leads to
        // MainActivity without a dialog.
        server.setApiKey("another-key");
        SplashActivity wrongKey = launch();
        assertEquals(MainActivity.class.getName(), nextStarted(wrongKey));

        server.stop();
        SplashActivity noServer = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), nextStarted(noServer));
    }
}
