/*
 * Connects the controls' events to PanoramaActivityVR. Showing the controls sets lastChangeTime to
 * -1, and visibility changes show or hide the progress bar. Hiding and resetting both reload the
 * video through loadVideo.
 */
package com.dalnoren.player.app;

import android.view.View;

class VrControllerListener implements com.dalnoren.player.fullscreen.ControlsListener {

    final PanoramaActivityVR activity;

    VrControllerListener(PanoramaActivityVR vr) {
        activity = vr;
    }

    @Override
    public void onShown() {
        activity.lastChangeTime = -1;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        activity.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHidden() {
        activity.loadVideo();
    }

    @Override
    public void onReset() {
        activity.loadVideo();
    }
}
