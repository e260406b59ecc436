/*
 * Closes the simple player activity as soon as the MediaPlayer reports that playback has
 * completed; the player argument is not inspected.
 */
package com.dalnoren.player.app;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final SimplePlayerActivity activity;

    PlaybackCompletionListener(SimplePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.finish();
    }
}
