package com.dalnoren.player.app;

/**
 * Defers showing a message in the activity's overlay until run, for example when posted.
 */
class VrLoadRunnable implements Runnable {

    final PanoramaActivityVR activity;
    final String message;

    VrLoadRunnable(PanoramaActivityVR vr, String message) {
        this.activity = vr;
        this.message = message;
    }

    @Override
    public void run() {
        activity.overlay.load(message);
    }
}
