/*
 * Sets up a screen with a navigation drawer and a content container, and passes every lifecycle
 * step and activity result to a Facebook UiLifecycleHelper. onCreate builds the helper before the
 * layout, then wires the drawer fragment to the drawer layout. After that, each pick in the drawer
 * puts the SectionFragment for that position into the container. Resume and pause also call
 * AppEventsLogger.
 */
package com.dalnoren.player.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.facebook.AppEventsLogger;
import com.facebook.UiLifecycleHelper;
import com.dalnoren.polarsea.R;

/**
 * The launcher: a navigation drawer of the sections, each shown in the content container.
 */
public class MainActivity extends Activity implements NavigationDrawerCallbacks {

    /**
     * Made in onCreate and used by every later lifecycle method, so those methods rely on onCreate
     * having run first.
     */
    private UiLifecycleHelper uiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper gets the saved state before the layout is set, so it is in place for the
        // callbacks that follow.
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The drawer fragment can be found only after setContentView has inflated the layout that
        // holds it, and setUp needs the drawer layout from that same layout.
        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // replace removes whichever section is showing, so the container holds one section at a
        // time.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, SectionFragment.newInstance(position))
                .commit();
    }

    public void setSectionTitle(String title) {
        getActionBar().setTitle(title);
    }

    /**
     * Results of Facebook dialogs reach FacebookDialogCallback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback gets this activity so it can act on the result of the dialog.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialogCallback(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
        // activateApp here and deactivateApp in onPause mark the span in which the activity is in
        // the foreground.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        uiHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }
}
