/*
 * Makes back presses work as press-twice-to-exit. The first press records the time and shows a
 * short toast. A second press within 2000 ms of it finishes the activity and cancels that toast,
 * which the first press always created.
 */
package com.mt.starpoll;

import android.app.Activity;
import android.widget.Toast;

public class BackPressHandler {
    private long mBackKeyPressedTime = 0;
    private Toast mToast;

    private Activity mActivity;

    public BackPressHandler(Activity context) {
        mActivity = context;
    }

    public void onBackPressed() {
        if (System.currentTimeMillis() > mBackKeyPressedTime + 2000) {
            mBackKeyPressedTime = System.currentTimeMillis();
            showGuide();
            return;
        }

        if (System.currentTimeMillis() <= mBackKeyPressedTime + 2000) {
            mActivity.finish();
            mToast.cancel();
        }
    }

    public void showGuide() {
        mToast = Toast.makeText(mActivity, R.string.back_key_press_msg, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
