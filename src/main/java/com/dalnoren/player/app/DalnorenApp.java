package com.dalnoren.player.app;

import android.app.Activity;
import android.app.Application;

import com.dalnoren.polarsea.R;

public class DalnorenApp extends Application {

    private com.a.a.m analytics = null;
    private com.google.android.gms.b.l tracker = null;

    /**
     * The activity's application must be a DalnorenApp, or the cast throws ClassCastException.
     */
    public static void trackScreen(Activity activity, String screen)
    {
        DalnorenApp self = ((DalnorenApp) activity.getApplication());
        self.trackScreen(screen);
    }

    public void trackScreen(String screen)
    {
        // Built lazily and only when the subdomain resource is non-empty. Otherwise it stays null
        // and the check repeats on each call.
        if (analytics == null) {
            if (!"".equals(this.getString(R.string.atinternet_subdomain))) {
                analytics = com.a.a.m.a(this,
                        this.getString(R.string.atinternet_subdomain),
                        this.getString(R.string.atinternet_siteid),
                        this.getString(R.string.atinternet_subsite)
                        );
            }
        }

        // Created once from the XML config and reused for every screen.
        if (tracker == null) {
            com.google.android.gms.b.c gaInstance = com.google.android.gms.b.c.a(this.getApplicationContext());
            tracker = gaInstance.a(R.xml.deep_tracker);
        }

        if (analytics != null) {
            com.a.a.d params = new com.a.a.d();
            params.b(screen);
            params.b();
        }
        tracker.b(screen);
        tracker.a(screen);

        tracker.a(new com.google.android.gms.b.g().a());
    }
}
