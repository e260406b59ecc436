/*
 * Applies one time offset to the panorama screen when run. It updates the subtitles and info
 * titles that exist, then shows, fades or hides the title view by that offset.
 */
package com.dalnoren.player.app;

import android.view.View;

class PanoramaOverlayRunnable implements Runnable {

    final PanoramaActivity activity;
    final double offset;

    PanoramaOverlayRunnable(PanoramaActivity activity, double offset) {
        this.activity = activity;
        this.offset = offset;
    }

    @Override
    public void run() {

        if (null != activity.subtitles) {
            activity.subtitles.updateCaption(offset);
        }

        if (null != activity.infoTitles) {
            activity.infoTitles.updateCaption(offset);
        }

        // The title is opaque below 5, fades linearly between 5 and 6, and is gone from 6 on; for
        // example, an offset of 5.5 gives an alpha of 6.0 - 5.5 = 0.5.
        if (offset >= 6) {
            activity.titleView.setVisibility(View.GONE);
        } else {
            activity.titleView.setVisibility(View.VISIBLE);
            if (offset < 5) {
                activity.titleView.setAlpha(1.0f);
            } else {
                activity.titleView.setAlpha(6.0f - (float) offset);
            }
        }
    }
}
