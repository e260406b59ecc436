/*
 * When run, switches the activity's controller to fullscreen and hides the overlay's controls when
 * an overlay exists.
 */
package com.dalnoren.player.app;

class PanoramaHideRunnable implements Runnable {

    final PanoramaActivity activity;

    PanoramaHideRunnable(PanoramaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        activity.controller.enterFullscreen();

        // The overlay may be null, and fullscreen is still entered in that case.
        if (null != activity.overlay) {
            activity.overlay.hideControls();
        }
    }
}
