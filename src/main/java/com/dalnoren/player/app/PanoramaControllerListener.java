/*
 * Connects the fullscreen controls' events to PanoramaActivity. Showing the controls binds the
 * overlay to the activity and starts panorama playback. Hiding them releases the overlay, stops
 * playback and closes the activity. A reset prepares the video again, and each visibility change
 * updates the progress bar.
 */
package com.dalnoren.player.app;

import android.view.View;
import android.widget.FrameLayout;

class PanoramaControllerListener implements com.dalnoren.player.fullscreen.ControlsListener {

    final PanoramaActivity activity;
    final FrameLayout layout;

    PanoramaControllerListener(PanoramaActivity activity, FrameLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onShown() {
        // The overlay gets its media player and anchor before playback starts, so it is ready to
        // control it.
        activity.overlay.setMediaPlayer(activity);
        activity.overlay.setAnchorView(layout);
        activity.panoramaView.startPlayback();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        activity.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The instructions are hidden on every visibility change, whether the controls appear or
        // go away.
        activity.instructionsView.setVisibility(View.GONE);
    }

    @Override
    public void onHidden() {
        // Hiding the controls ends the screen, so the overlay is released and playback stopped
        // before finish.
        activity.overlay.release();
        activity.panoramaView.stopPlayback();
        activity.finish();
    }

    @Override
    public void onReset() {
        activity.prepareVideo();
    }
}
