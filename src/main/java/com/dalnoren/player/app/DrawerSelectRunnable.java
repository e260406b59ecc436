/*
 * When run, syncs the fragment's drawerToggle indicator with the drawer's current open or closed
 * state.
 */
package com.dalnoren.player.app;

class DrawerSelectRunnable implements Runnable {

    final NavigationDrawerFragment fragment;

    DrawerSelectRunnable(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.drawerToggle.syncState();
    }
}
