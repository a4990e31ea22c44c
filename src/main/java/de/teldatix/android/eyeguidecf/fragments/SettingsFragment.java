/*
 * Shows two settings, an analytics switch and a list-refresh interval spinner. Both are loaded
 * from the app preferences when the view is built and written back when the fragment is hidden.
 * The switch only updates gaEnabled through GaSwitchListener, and the spinner's choice is read
 * directly in onHide, so nothing is saved while the screen is open. Spinner rows come from the
 * updateIntervalLables array and map to RefreshPolicy constants by position.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.RefreshPolicy;
import org.apache.commons.lang3.StringUtils;

public class SettingsFragment extends BaseFragment {

	private static boolean debugLogging = false;
	View rootView;
	CompoundButton gaSwitch;
	Spinner updateSpinner;
	ArrayAdapter updateAdapter;
	boolean gaEnabled;

	@Override
	protected boolean needsPreload() {
		return false;
	}

	@Override
	protected View createContentView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.settings_v2, container, false);

		gaSwitch = (CompoundButton) rootView
				.findViewById(R.id.settings_ga_switch);
		updateSpinner = (Spinner) rootView
				.findViewById(R.id.settings_update_spinner);

		// Labels must be set before policy.getLabel() is used below to find the spinner position.
		RefreshPolicy.setLabels(getResources()
				.getStringArray(R.array.updateIntervalLables));

		// Analytics counts as enabled when the preference was never written.
		gaEnabled = EyeGuideCFApp.getInstance().getPrefs()
				.getBoolean("googleAnalyticsEnabled", true);
		
		final String gaId = (String) EyeGuideCFApp.getInstance().getUrlConfig().getValue("kgoogleanalytics_id", "");

		if (debugLogging) {
			AppLogger.logInfo("settings google enabled " + gaEnabled);
		}

		// Without a configured analytics id the switch is hidden; INVISIBLE keeps its space in the
		// layout, while GONE removes the label entirely.
		if (StringUtils.isEmpty(gaId)) {
			
			gaSwitch.setVisibility(View.INVISIBLE);
			final TextView title = (TextView) rootView.findViewById(R.id.settings_ga_label);
			title.setVisibility(View.GONE);
		} else {
			gaSwitch.setVisibility(View.VISIBLE);
			if (gaSwitch != null) {
				gaSwitch.setChecked(gaEnabled);
				gaSwitch.setOnCheckedChangeListener(new GaSwitchListener(this));
			}
		}

		updateAdapter = ArrayAdapter
				.createFromResource(getActivity(), R.array.updateIntervalLables,
						android.R.layout.simple_spinner_item);
		updateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		updateSpinner.setAdapter(updateAdapter);

		// The stored string must name a RefreshPolicy constant or valueOf throws
		// IllegalArgumentException; ON_START is used when nothing is stored.
		RefreshPolicy policy = RefreshPolicy.valueOf(EyeGuideCFApp
				.getInstance().getPrefs()
				.getString("listUpdateInterval", RefreshPolicy.ON_START.name()));
		
		if (debugLogging) {
			AppLogger.logInfo("settings update interval " + policy);
		}

		// The position is found by matching label text, so RefreshPolicy labels and the spinner's
		// array must hold the same strings.
		int selection = updateAdapter.getPosition(policy.getLabel());

		updateSpinner.setSelection(selection);
		updateSpinner.setOnItemSelectedListener(new UpdateSpinnerListener(this));

		return rootView;
	}

	@Override
	protected boolean showsLoadingDialog() {
		return false;
	}

	@Override
	protected void onHide() {
		final int updateIndex = updateSpinner.getSelectedItemPosition();
		// Assumes spinner row i is RefreshPolicy constant i, so the label array must list labels
		// in enum declaration order.
		final RefreshPolicy selectedInterval = RefreshPolicy.values()[updateIndex];
		final String updateName = selectedInterval.name();
		if (debugLogging ) {
			AppLogger.logInfo("settings commit google enabled " + gaEnabled);
			AppLogger.logInfo("settings commit update interval " + updateName);
		}
		// Each preference is written in its own synchronous commit.
		EyeGuideCFApp
				.getInstance()
				.getPrefs()
				.edit()
				.putBoolean("googleAnalyticsEnabled", gaEnabled)
				.commit();
		EyeGuideCFApp
				.getInstance()
				.getPrefs()
				.edit()
				.putString("listUpdateInterval", updateName)
				.commit();

	}

}
