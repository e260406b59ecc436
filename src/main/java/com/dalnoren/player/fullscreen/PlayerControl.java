package com.dalnoren.player.fullscreen;

/**
 * What the player controls drive: PanoramaActivity implements it over its PanoramaView.
 */
public interface PlayerControl {

    void start();

    void pause();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int milliseconds);

    boolean isPlaying();

    int getBufferPercentage();

    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    boolean isFullScreen();

    void toggleFullScreen();
}
