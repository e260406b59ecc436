package com.dalnoren.player.app;

import android.view.animation.Animation;

/**
 * An animation listener that hides the overlay text once the animation ends.
 */
class TextFadeOutListener extends OverlayAnimationListener {

    TextFadeOutListener(CardboardOverlayView overlay) {
        super(overlay);
    }

    /**
     * Forces the text fully transparent once the animation ends, whatever alpha the animation
     * left.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        overlay.setTextAlpha(0);
    }
}
