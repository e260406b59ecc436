package com.dalnoren.player.app;

/**
 * Defers loading url into the activity's overlay until run, for example when posted.
 */
class VrLoadRunnable implements Runnable {

    final PanoramaActivityVR activity;
    final String url;

    VrLoadRunnable(PanoramaActivityVR vr, String url) {
        this.activity = vr;
        this.url = url;
    }

    @Override
    public void run() {
        activity.overlay.load(url);
    }
}
