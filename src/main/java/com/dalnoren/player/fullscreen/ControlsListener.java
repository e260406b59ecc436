/*
 * Callbacks for playback controls being shown, hidden, toggled visible or invisible, or reset.
 */
package com.dalnoren.player.fullscreen;

public interface ControlsListener {

    void onShown();

    void onVisibilityChanged(boolean controlsVisible);

    void onHidden();

    void onReset();
}
