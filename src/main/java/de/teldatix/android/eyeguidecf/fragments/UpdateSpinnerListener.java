/*
 * Selection listener attached to the update-interval spinner; both callbacks do nothing, and
 * SettingsFragment.onHide reads the chosen position straight from the spinner.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.view.View;
import android.widget.AdapterView;

class UpdateSpinnerListener implements AdapterView.OnItemSelectedListener {
	final SettingsFragment settings;

	UpdateSpinnerListener(SettingsFragment settings) {
		this.settings = settings;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
