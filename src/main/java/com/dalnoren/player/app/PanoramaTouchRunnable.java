/*
 * Handles a touch on the panorama by leaving fullscreen and showing the overlay controls. It
 * restarts a three-second delayed run of the given runnable and ignores repeats within 250 ms.
 */
package com.dalnoren.player.app;

class PanoramaTouchRunnable implements Runnable {

    final PanoramaActivity activity;
    final Runnable runnable;

    PanoramaTouchRunnable(PanoramaActivity activity, Runnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }

    @Override
    public void run() {

        // Debounces touches: with startTime 1000, a run at 1200 is ignored and a run at 1300 is
        // accepted and becomes the new startTime.
        if (activity.startTime + 250 < System.currentTimeMillis()) {

            activity.startTime = System.currentTimeMillis();
            activity.controller.exitFullscreen();

            // Removing first leaves one pending run, so each accepted touch restarts the 3000 ms
            // delay instead of stacking runs.
            activity.handler.removeCallbacks(runnable);
            activity.handler.postDelayed(runnable, 3000);

            if (null != activity.overlay) {
                activity.overlay.showControls();
            }
        }
    }
}
