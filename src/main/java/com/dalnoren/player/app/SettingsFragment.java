/*
 * Settings section whose view holds a VR mode switch backed by the private prefs preferences file.
 * The switch starts from the stored vr_mode value, and VrModeCheckListener writes later changes
 * back. Each time the view is created, the screen is tracked as /settings.
 */
package com.dalnoren.player.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.dalnoren.polarsea.R;

public class SettingsFragment extends SectionFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = getActivity().getLayoutInflater().inflate(R.layout.fragment_settings, container, false);

        Switch vrSwitch = (Switch) root.findViewById(R.id.vr_mode_switch);

        SharedPreferences preferences = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // If vr_mode has never been stored, the switch starts off.
        vrSwitch.setChecked(preferences.getBoolean("vr_mode", false));
        vrSwitch.setOnCheckedChangeListener(new VrModeCheckListener(this, preferences));

        // Tracking runs on every view creation, including recreation, not just once per fragment.
        DalnorenApp.trackScreen(getActivity(), "/settings");

        return root;
    }
}
