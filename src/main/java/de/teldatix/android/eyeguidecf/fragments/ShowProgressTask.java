/*
 * Shows activity dialog 1 and starts a new PreloadTask for the suggestions fragment, doing nothing
 * once the fragment has no activity.
 */
package de.teldatix.android.eyeguidecf.fragments;

class ShowProgressTask implements Runnable {

	final SuggestionsFragment fragment;
	
	ShowProgressTask( final SuggestionsFragment f) {
		fragment = f;
	}
	
	@Override
	public void run() {
		if (fragment.getActivity() != null) {
			fragment.getActivity().showDialog(1);
			new PreloadTask(fragment).execute();
		}
	}
}
