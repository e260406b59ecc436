/*
 * Drawer toggle that keeps the fragment in step with the drawer opening and closing. On open it
 * records, once, that the user has learned the drawer, both in the fragment's userLearnedDrawer
 * field and in default shared preferences under navigation_drawer_learned. On open and on close it
 * invalidates the activity's options menu so the menu can be rebuilt for the new drawer state.
 */
package com.dalnoren.player.app;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class NavigationDrawerToggle extends ActionBarDrawerToggle {

    final NavigationDrawerFragment fragment;

    NavigationDrawerToggle(NavigationDrawerFragment fragment,
                           Activity activity, DrawerLayout drawerLayout,
                           int drawerImageRes, int openRes, int closeRes) {
        // openRes and closeRes are the string resources the toggle uses to describe the open and
        // close actions.
        super(activity, drawerLayout, drawerImageRes, openRes, closeRes);
        this.fragment = fragment;
    }


    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        // Drawer events can arrive while the fragment is not added, when getActivity would give no
        // activity, so the handler stops here.
        if (!fragment.isAdded()) {
            return;
        }
        // The in-memory flag is checked first so the preference is written only on the first
        // opening.
        if (!fragment.userLearnedDrawer) {
            // Remember that the user has learned about the drawer.
            fragment.userLearnedDrawer = true;
            PreferenceManager.getDefaultSharedPreferences(fragment.getActivity())
                    .edit()
                    .putBoolean("navigation_drawer_learned", true)
                    .apply();
        }
        fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // The same guard as in onDrawerOpened keeps getActivity from being used after detach.
        if (!fragment.isAdded()) {
            return;
        }
        fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }
}
