/*
 * Keeps the simple player in fullscreen. Whenever the controller reports the UI became visible, it
 * enters fullscreen at once and again one second later through a SimplePlayerHideRunnable posted
 * on a new Handler.
 */
package com.dalnoren.player.app;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;

class SimplePlayerVisibilityListener implements
        com.dalnoren.player.fullscreen.VisibilityCallback {

    final SimplePlayerActivity activity;

    SimplePlayerVisibilityListener(SimplePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void onVisibilityChanged(boolean visible) {
        // A report that the UI became hidden needs no action.
        if (visible) {
            activity.controller.enterFullscreen();
            // Handler() binds to the calling thread's Looper, so the delayed run happens on that
            // thread.
            final Handler handler = new Handler();
            SimplePlayerHideRunnable runnable = new
                    SimplePlayerHideRunnable(this);
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1000);
        }
    }
}
