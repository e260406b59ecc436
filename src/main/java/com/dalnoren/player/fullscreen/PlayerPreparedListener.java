/*
 * MediaPlayer prepared callback for a PanoramaRenderer. It records that preparation finished, and
 * starts playback only if play was already requested and the video is ready. It then notifies the
 * renderer's playback listener if one is set.
 */
package com.dalnoren.player.fullscreen;

import android.media.MediaPlayer;

class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {

    final PanoramaRenderer controller;

    PlayerPreparedListener(PanoramaRenderer controller) {
        this.controller = controller;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        controller.prepared = true;
        // play video when ready
        if (controller.playRequested && controller.videoReady) {
            PanoramaRenderer.log("Player is prepared and play() was called.");
            controller.playNow();
        }
        if (controller.playbackListener != null)
            controller.playbackListener.onShown();
    }
}
