/*
 * Saves the VR mode switch. Each check change writes the new state to the vr_mode boolean in the
 * given preferences, which SettingsFragment reads to set the switch's initial state.
 */
package com.dalnoren.player.app;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class VrModeCheckListener implements CompoundButton.OnCheckedChangeListener {

    final SettingsFragment settingsFragment;
    final SharedPreferences preferences;

    VrModeCheckListener(SettingsFragment settingsFragment, SharedPreferences preferences) {
        this.settingsFragment = settingsFragment;
        this.preferences = preferences;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // apply commits in memory right away and writes to disk in the background, so the toggle
        // handler does not block.
        preferences.edit().putBoolean("vr_mode", checked).apply();
    }
}
