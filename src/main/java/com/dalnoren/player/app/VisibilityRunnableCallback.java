/*
 * Runs the supplied Runnable synchronously each time the fullscreen controller reports the UI
 * became visible. A report that it was hidden does nothing.
 */
package com.dalnoren.player.app;

import android.annotation.TargetApi;
import android.os.Build;

class VisibilityRunnableCallback implements
        com.dalnoren.player.fullscreen.VisibilityCallback {

    final PanoramaActivity activity;
    final Runnable runnable;

    VisibilityRunnableCallback(PanoramaActivity activity, Runnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            runnable.run();
        }
    }
}
