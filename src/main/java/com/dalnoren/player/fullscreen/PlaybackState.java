/*
 * Enumerates playback states: UNINITIALIZED, PLAY, STOP, PAUSE and END.
 */
package com.dalnoren.player.fullscreen;

enum PlaybackState {
    UNINITIALIZED,
    PLAY,
    STOP,
    PAUSE,
    END
}
