/*
 * When run, switches the listener's activity controller to fullscreen.
 * SimplePlayerVisibilityListener posts it after a one-second delay.
 */
package com.dalnoren.player.app;

class SimplePlayerHideRunnable implements Runnable {

    final SimplePlayerVisibilityListener listener;

    SimplePlayerHideRunnable(SimplePlayerVisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.controller.enterFullscreen();
    }
}
