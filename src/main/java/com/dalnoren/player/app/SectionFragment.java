/*
 * Base drawer section fragment and factory for the section fragments. newInstance picks a subclass
 * by section number and stores that number in the arguments. Title lookup reads this number back
 * to index sections, and onAttach pushes the title to the hosting MainActivity. The base view
 * inflates fragment_projects, and subclasses can override it.
 */
package com.dalnoren.player.app;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnoren.polarsea.R;

/**
 * A fragment containing a simple view.
 */
public class SectionFragment extends Fragment {

    /**
     * Each row is a title string resource and an icon drawable, indexed by section number, so the
     * row order must match the cases in newInstance.
     */
    static public Integer[][] sections = {
            {R.string.title_videos, R.drawable.ic_videos},
            {R.string.title_settings, R.drawable.ic_settings},
            {R.string.title_credits, R.drawable.ic_credits},
            {R.string.title_about, R.drawable.ic_about}};

    /**
     * Returns a new fragment for the given section number.
     */
    public static SectionFragment newInstance(int sectionNumber) {

        SectionFragment fragment;

        // Numbers 2 and 3 both give an InfoFragment, told apart only by their stored section
        // number. Any other number gives a plain SectionFragment.
        switch (sectionNumber) {
            case 0:
                fragment = new VideoListFragment();
                break;
            case 1:
                fragment = new SettingsFragment();
                break;
            case 2:
                fragment = new InfoFragment();
                break;
            case 3:
                fragment = new InfoFragment();
                break;
            default:
                fragment = new SectionFragment();
                break;
        }

        Bundle args = new Bundle();
        // Arguments are kept when the system recreates the fragment, so the section number is
        // still there after a restart.
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    public String getLocale() {
        return getString(R.string.locale);
    }

    /**
     * This needs arguments set by newInstance. The number must be 0 to 3, because getSectionTitle
     * uses it as an index into sections.
     */
    protected int getSectionNumber() {
        return getArguments().getInt("section_number");
    }

    protected String getSectionTitle() {
        return getString(sections[getSectionNumber()][0]);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainActivity; any other activity makes this cast throw.
        super.onAttach(activity);
        ((MainActivity) activity).setSectionTitle(getSectionTitle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the container attaches the
        // returned view.
        return getActivity().getLayoutInflater().inflate(R.layout
                .fragment_projects, container, false);
    }
}
