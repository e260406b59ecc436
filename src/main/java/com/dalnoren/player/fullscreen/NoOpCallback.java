/*
 * Ignores every visibility change; the controllers' default when no callback is set.
 */
package com.dalnoren.player.fullscreen;

final class NoOpCallback implements VisibilityCallback {
    @Override public void onVisibilityChanged(boolean visible) { }
}
