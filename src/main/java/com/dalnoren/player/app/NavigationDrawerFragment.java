/*
 * Holds the drawer's list of sections, the selected position and the link between the drawer and
 * the action bar. The host activity must implement NavigationDrawerCallbacks: onAttach keeps it,
 * and selectItem reports each pick to it. The position survives recreation through the saved
 * state, and the learned flag comes from the default shared preferences. selectItem first runs in
 * onCreate, before the list view or the drawer exist, and the host later calls setUp with its
 * drawer layout.
 */
package com.dalnoren.player.app;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalnoren.polarsea.R;

/**
 * The drawer's list of sections. It opens by itself until the user has once opened it.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Bundle key under which onSaveInstanceState stores the selected position and onCreate reads
     * it back.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    NavigationDrawerToggle drawerToggle;
    /**
     * Package-visible and read here from the preferences; while it is false, setUp opens the
     * drawer on a fresh start.
     */
    boolean userLearnedDrawer;

    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private View fragmentContainerView;
    private int currentSelectedPosition = 0;
    private boolean fromSavedInstanceState;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // NavigationDrawerCallbacks.
        callbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Defaults to false, so a user with no stored flag sees the drawer open.
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("navigation_drawer_learned", false);

        // A recreated fragment takes back its position and marks itself as restored, which stops
        // setUp from opening the drawer again.
        if (savedInstanceState != null) {
            currentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            fromSavedInstanceState = true;
        }

        // The first start shows section 0.
        selectItem(currentSelectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The list view is the fragment's whole view, and checking the current position here makes
        // a restored selection show at once.
        drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerListView.setOnItemClickListener(new DrawerItemClickListener(this));
        drawerListView.setAdapter(new DrawerMenuAdapter(this, getActivity(),
                R.layout.menu_list_item, SectionFragment.sections, inflater));
        drawerListView.setItemChecked(currentSelectedPosition, true);
        return drawerListView;
    }

    /**
     * Hooks the drawer to the action bar's drawer icon.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setHomeButtonEnabled(true);

        drawerToggle = new NavigationDrawerToggle(this, getActivity(), drawerLayout,
                R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // Opens the drawer only on a fresh start, and only for a user who has not yet learned the
        // drawer.
        if (!userLearnedDrawer && !fromSavedInstanceState) {
            drawerLayout.openDrawer(fragmentContainerView);
        }

        // Posted to the drawer layout's message queue, so the runnable runs after setUp returns
        // instead of inside it.
        drawerLayout.post(new DrawerSelectRunnable(this));
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Can run from onCreate before onCreateView and setUp, when the list view and drawer layout
     * are still null; the position is stored anyway and onCreateView checks it later. After
     * onDetach the callbacks are null and picks are not reported.
     */
    void selectItem(int position) {
        currentSelectedPosition = position;
        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity so a detached fragment reports no picks to it.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, currentSelectedPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // drawerToggle is made in setUp, so this relies on setUp having run; any item the toggle
        // does not take goes to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
