/*
 * Hides the soft keyboard for the fragment's root view when run, and does nothing if the fragment
 * has no activity, no input method manager or no root view.
 */
package de.teldatix.android.eyeguidecf.details;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardTask implements Runnable {
	final NoteDetailBase activity;

	HideKeyboardTask(NoteDetailBase fragment) {
		activity = fragment;
	}

	@Override
	public void run() {
		if (activity.getActivity() != null) {
			InputMethodManager imm = (InputMethodManager) activity.getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				if (activity.rootView != null)
					imm.hideSoftInputFromWindow(
							activity.rootView.getWindowToken(), 0);
			}
		}
	}
}
