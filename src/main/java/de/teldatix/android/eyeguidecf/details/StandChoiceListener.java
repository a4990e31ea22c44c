/*
 * Handles a pick in the exhibitor's stand list: it looks up the floor plan for the chosen stand
 * and, if that plan has a title, opens the hall link centred on that stand; otherwise it shows a
 * no-stands toast.
 */
package de.teldatix.android.eyeguidecf.details;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.FloorPlan;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

/**
 * Stand picker of the exhibitor: opens the hall plan at the chosen stand.
 */
class StandChoiceListener implements DialogInterface.OnClickListener {
	
	/** The host. */
	final ExhibitorDetailsFragment host;
	
	/** The context. */
	final Context context;

	StandChoiceListener(final ExhibitorDetailsFragment fragment,
			final Context ctx) {
		host = fragment;
		context = ctx;
	}

	@Override
	public void onClick(android.content.DialogInterface dialog, int which) {

		// which indexes host.exhibitor.getStands() in dialog order; the stand id is passed to the
		// lookup as a string.
		FloorPlan f = ContentDatabaseManager.INSTANCE.getMapByStandId(host.exhibitor
				.getStands().get(which).getId().toString());

		// A null or empty plan title means no map exists for this stand, so the toast replaces
		// navigation.
		if (!TextUtils.isEmpty(f.getTitle())) {
			// Only while a hall selection is pending is the stand id saved as the lastLocation
			// preference before the link opens.
			if (host.pendingHallSelection) {
				EyeGuideCFApp
						.getInstance()
						.setPref(
								"lastLocation",
								Integer.toString(host.exhibitor.getStands().get(which)
										.getId()));
			}
			Uri uri = IntentFactory.hallUri(
					f.getTitle(),
					host.exhibitor.getStands().get(which).getId()
							.toString(), f.getLabel(), "");
			host.listener.openLink(uri, false);
		} else {
			Toast.makeText(context, R.string.no_stands_text, Toast.LENGTH_LONG)
					.show();
		}
	}
}
