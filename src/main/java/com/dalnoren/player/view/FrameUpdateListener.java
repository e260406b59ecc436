package com.dalnoren.player.view;

public interface FrameUpdateListener {

    /**
     * Called for each drawn frame with the playback time in seconds.
     */
    void onFrameUpdate(double seconds);
}
