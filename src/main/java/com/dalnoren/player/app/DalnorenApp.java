/*
 * Reports screen views for the whole app. Activities and fragments call the static trackScreen
 * with a screen path, and it forwards to the instance method on the application object. Both
 * trackers are created on the first call and reused afterwards.
 */
package com.dalnoren.player.app;

import android.app.Activity;
import android.app.Application;

import com.dalnoren.polarsea.R;

public class DalnorenApp extends Application {

    /**
     * Stays null while the subdomain string resource is empty, so every later call reads the
     * resources again and retries the init.
     */
    private com.a.tracking.TagTracker analytics = null;
    private com.google.android.gms.analytics.Tracker tracker = null;

    /**
     * The activity's application must be a DalnorenApp, or the cast throws ClassCastException.
     */
    public static void trackScreen(Activity activity, String screen)
    {
        ((DalnorenApp) activity.getApplication()).trackScreen(screen);
    }

    public void trackScreen(String screen)
    {
        if (analytics == null) {
            if (!"".equals(this.getString(R.string.atinternet_subdomain))) {
                analytics = com.a.tracking.TagTracker.init(this,
                        this.getString(R.string.atinternet_subdomain),
                        this.getString(R.string.atinternet_siteid),
                        this.getString(R.string.atinternet_subsite)
                        );
            }
        }

        // Built once from the XML tracker configuration. It is not conditional like the other
        // tracker, so each call ends by sending a screen view hit.
        if (tracker == null) {
            com.google.android.gms.analytics.GoogleAnalytics gaInstance = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this.getApplicationContext());
            tracker = gaInstance.newTracker(R.xml.deep_tracker);
        }

        if (analytics != null) {
            com.a.tracking.TrackingParams params = new com.a.tracking.TrackingParams();
            params.setPlacement(screen);
            params.sign();
        }
        // The screen name and page are set on the shared tracker, so the hit built on the next
        // line carries them.
        tracker.setScreenName(screen);
        tracker.setPage(screen);

        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }
}
