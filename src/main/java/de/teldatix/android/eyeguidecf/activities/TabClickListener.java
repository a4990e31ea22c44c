package de.teldatix.android.eyeguidecf.activities;

import android.view.View;

/**
 * {@link View.OnClickListener} which gets applied to the buttons of tabs. If a tab is reclicked when already activated,
 * the callback in {@link EgcfFragmentActivity} to load the content of the currently activated tab is executed.
 */
class TabClickListener implements View.OnClickListener {
	/**
	 * Counts clicks on the current tab in the activity's tabClickCount field.
	 */
	final EgcfFragmentActivity activity;
	final int tabIndex;

	TabClickListener(EgcfFragmentActivity activity, int index) {
		this.activity = activity;
		tabIndex = index;
	}

	/*
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Switching tabs resets the count to 0, so the first click only selects the tab.
		if (activity.tabHost.getCurrentTab() != tabIndex) {
			activity.tabClickCount = 0;
			activity.tabHost.setCurrentTab(tabIndex);
		}
		activity.tabClickCount++;
		// A second or later click on the already active tab reloads its content.
		if (activity.tabClickCount > 1) {
			activity.loadTabContent(activity.tabHost.getCurrentTabTag(), true);
		}
	}
}
