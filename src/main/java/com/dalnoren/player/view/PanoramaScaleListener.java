package com.dalnoren.player.view;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom: spreading the fingers narrows the field of view. PanoramaView springs it back into
 * 70-160 once the pinch ends.
 */
class PanoramaScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final PanoramaView view;

    PanoramaScaleListener(PanoramaView view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        this.view.fieldOfView /= detector.getScaleFactor();
        return true;
    }
}
