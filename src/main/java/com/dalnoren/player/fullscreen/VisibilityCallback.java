/*
 * One callback that receives false when the chrome hides and true when it shows.
 */
package com.dalnoren.player.fullscreen;

public interface VisibilityCallback {
    public void onVisibilityChanged(boolean visible);
}
