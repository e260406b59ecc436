/*
 * Drives fullscreen on API 11 and later through system UI visibility flags. The constructor turns
 * the caller's bit flags into exit flags, entry flags and a mask, and the listener set in setup()
 * tests that mask and fires the callback. None of the overrides calls the superclass, so the
 * legacy window handling does not run here.
 */
package com.dalnoren.player.fullscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HoneycombFullscreenController extends LegacyFullscreenController {

    boolean chromeVisible = true;

    private View.OnSystemUiVisibilityChangeListener visibilityListener = new SystemUiVisibilityListener(this);
    /**
     * Applied on exit, and reapplied by the listener whenever the system shows its bars again.
     */
    int normalUiFlags = View.SYSTEM_UI_FLAG_VISIBLE;
    private int fullscreenUiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
    int fullscreenMask = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    protected HoneycombFullscreenController(Activity activity, View target, int flags) {
        super(activity, target, flags);
        // Example: flags 1 leaves only LOW_PROFILE, flags 2 adds the layout-fullscreen, fullscreen
        // and navigation bits, and flags 4 adds only the navigation bits.
        if ((this.flags & 2) != 0) {
            normalUiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            fullscreenUiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        // Mask 6 matches bit 2 or bit 4, so hiding the status bar also hides navigation.
        if ((this.flags & 6) != 0) {
            normalUiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            fullscreenUiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            fullscreenMask |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    @Override
    public void setup() {
        view.setOnSystemUiVisibilityChangeListener(visibilityListener);
    }

    @Override
    public void enterFullscreen() {
        view.setSystemUiVisibility(fullscreenUiFlags);
    }

    @Override
    public void exitFullscreen() {
        view.setSystemUiVisibility(normalUiFlags);
    }
}
