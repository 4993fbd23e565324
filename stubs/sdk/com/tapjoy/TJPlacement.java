/*
 * Stand-in for the Tapjoy SDK's TJPlacement (Tapjoy can't be reached here). A request needs a
 * connection; content is ready once a user id is set. Shown content is a dialog on the current
 * activity, and closing it dismisses the content.
 */
package com.tapjoy;

import android.app.AlertDialog;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void requestContent() {
        Tapjoy.post(() -> {
            if (!Tapjoy.isConnected()) {
                listener.onRequestFailure(this, new TJError(-1, "not connected"));
                return;
            }
            listener.onRequestSuccess(this);
            contentReady = Tapjoy.getUserId() != null;
            if (contentReady) {
                listener.onContentReady(this);
            }
        });
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        if (!contentReady || Tapjoy.getActivity() == null) {
            return;
        }
        contentReady = false;
        new AlertDialog.Builder(Tapjoy.getActivity())
                .setTitle(name)
                .setMessage(Tapjoy.getUserId())
                .setPositiveButton("닫기", (dialog, which) -> listener.onContentDismiss(this))
                .setCancelable(false)
                .show();
        listener.onContentShow(this);
    }
}
