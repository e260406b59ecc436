/*
 * Keeps a HoneycombFullscreenController in step with system UI changes, whether its own flag calls
 * or the user caused them. Any mask bit in the reported visibility counts as fullscreen; otherwise
 * the normal flags are reapplied. Below API 16 it also hides or shows the action bar and the
 * window fullscreen flag itself.
 */
package com.dalnoren.player.fullscreen;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    final HoneycombFullscreenController controller;

    SystemUiVisibilityListener(HoneycombFullscreenController controller) {
        this.controller = controller;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Example: with mask LOW_PROFILE|HIDE_NAVIGATION, a visibility of HIDE_NAVIGATION gives
        // true and a visibility of 0 gives false.
        boolean newVisibility = ((controller.fullscreenMask & visibility) != 0);
        if (newVisibility) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                controller.activity.getActionBar().hide();
                controller.activity.getWindow()
                        .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            controller.callback.onVisibilityChanged(false);
            controller.chromeVisible = false;
        } else {
            // Reapplying the normal flags drops any low-profile bit that is still set once the
            // system has shown its bars.
            controller.view.setSystemUiVisibility(controller.normalUiFlags);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                controller.activity.getActionBar().show();
                controller.activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            controller.callback.onVisibilityChanged(true);
            controller.chromeVisible = true;
        }
    }
}
