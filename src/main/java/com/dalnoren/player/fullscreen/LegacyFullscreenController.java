/*
 * Enters and leaves fullscreen by changing the activity's window flags, and is the base that
 * HoneycombFullscreenController extends. The caller's bits decide whether setup() extends the
 * window over the whole screen and whether the transitions toggle the window fullscreen flag. Both
 * transitions report the resulting visibility to the callback.
 */
package com.dalnoren.player.fullscreen;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class LegacyFullscreenController extends FullscreenController {

    private boolean uiVisible = true;

    protected LegacyFullscreenController(Activity activity, View target, int flags) {
        super(activity, target, flags);
    }

    @Override
    public void setup() {
        // Lay the window out over the whole screen unless flag bit 1 is set.
        if ((flags & 1) == 0) {
            // Because setFlags(value, mask) receives the same flags as value and as mask, both
            // layout flags are switched on.
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void enterFullscreen() {
        // Flag bit 2 toggles the window's fullscreen flag.
        if ((flags & 2) != 0) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Entering reports hidden chrome. Honeycomb overrides this method, so only legacy devices
        // notify from here.
        callback.onVisibilityChanged(false);
        uiVisible = false;
    }

    @Override
    public void exitFullscreen() {
        if ((flags & 2) != 0) {
            // A value of 0 under the FLAG_FULLSCREEN mask clears just that flag and leaves other
            // window flags unchanged.
            activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        callback.onVisibilityChanged(true);
        uiVisible = true;
    }

}
