/*
 * Base type for fullscreen handling: callers obtain an instance from createController(), call
 * setup(), then switch with enterFullscreen() and exitFullscreen(). The factory returns the system
 * UI flag implementation on API 11 and later and the window flag implementation below it.
 * Subclasses share the activity, the target view, the caller's bit flags and a callback that is
 * never null.
 */
package com.dalnoren.player.fullscreen;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public abstract class FullscreenController {
    /**
     * One shared instance is enough because the no-op callback holds no state.
     */
    private static VisibilityCallback defaultCallback = new NoOpCallback();

    protected Activity activity;
    protected View view;
    /**
     * Caller bit flags read by the subclasses. Value 1 skips the full-screen layout in the legacy
     * setup(), value 2 toggles fullscreen and status bar hiding, and value 4 hides navigation in
     * the Honeycomb controller.
     */
    protected int flags;
    protected VisibilityCallback callback = defaultCallback;

    protected FullscreenController(Activity activity, View target, int flags) {
        this.activity = activity;
        this.view = target;
        this.flags = flags;
    }

    public static FullscreenController createController(Activity activity, View target, int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? new HoneycombFullscreenController(activity, target, flags)
                : new LegacyFullscreenController(activity, target, flags);
    }

    /**
     * Setup fullscreen event handlers, internal listeners, etc.
     */
    public abstract void setup();

    public void setCallback(VisibilityCallback callback) {
        // A null argument falls back to the no-op default, so subclasses call callback without
        // null checks.
        this.callback = (callback == null) ? defaultCallback : callback;
    }

    /**
     * Enter fullscreen and manipulate UI as per flags.
     */
    public abstract void enterFullscreen();

    /**
     * Exit fullscreen and manipulate UI as per flags.
     */
    public abstract void exitFullscreen();
}
