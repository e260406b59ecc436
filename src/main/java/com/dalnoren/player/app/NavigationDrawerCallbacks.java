package com.dalnoren.player.app;

/**
 * Callbacks for navigation drawer item selection.
 */
public interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(int position);
}
