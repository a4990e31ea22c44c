/*
 * Copies the analytics switch state into SettingsFragment.gaEnabled; nothing is written to
 * preferences here, since SettingsFragment.onHide saves the flag later.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.widget.CompoundButton;

class GaSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsFragment settings;

	GaSwitchListener(SettingsFragment settings) {
		this.settings = settings;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		settings.gaEnabled = isChecked;
	}
}
