package com.dalnoren.player.app;

import android.view.animation.Animation;

/** Base for the overlay's animation listeners: only the end of an animation matters. */
abstract class OverlayAnimationListener implements Animation.AnimationListener {
    final CardboardOverlayView overlay;

    OverlayAnimationListener(CardboardOverlayView overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
