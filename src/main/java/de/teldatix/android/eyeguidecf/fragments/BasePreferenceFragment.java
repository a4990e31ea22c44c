/*
 * Abstract fragment base that adds a SharedPreferences field and an initialized flag, which starts
 * as false.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.SharedPreferences;

public abstract class BasePreferenceFragment extends BaseFragment {
	
	protected SharedPreferences preferences;
	protected boolean initialized = false;
}
