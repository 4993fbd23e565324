/*
 * Checks the back key on the main screen in three steps: go back in the WebView history while it
 * can, then warn with a toast, then finish the activity on the next press.
 */
package com.mt.starpoll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackPressTest {
    @Test
    public void backGoesBackInTheWebViewThenExitsOnTheSecondPress() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.main_web_view);
        // The page's part: two pages visited.
        String first = shadowOf(webView).getLastLoadedUrl();
        // Two history entries make going back possible once, landing on the first URL.
        shadowOf(webView).pushEntryToHistory(first);
        shadowOf(webView).pushEntryToHistory(activity.getString(R.string.main_url) + "ranking");

        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(first, webView.getUrl());
        assertFalse(activity.isFinishing());

        // With no history left, this press only shows the back_key_press_msg toast; the activity
        // finishes on the next one.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.back_key_press_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
