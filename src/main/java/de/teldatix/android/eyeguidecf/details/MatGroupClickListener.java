/*
 * Handles a pick in the material group list: it closes the dialog, looks up the company id for the
 * exhibitor title plus the chosen group title, and opens that company as a tracked link through
 * the fragment's listener.
 */
package de.teldatix.android.eyeguidecf.details;

import android.content.DialogInterface;
import android.net.Uri;

import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.Section;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

/**
 * Material group chooser: opens the company of the chosen group.
 */
class MatGroupClickListener implements DialogInterface.OnClickListener {
    
    /** The host. */
    final ExhibitorDetailsFragment host;

    MatGroupClickListener(final ExhibitorDetailsFragment fragment) {
	host = fragment;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
	dialog.dismiss();

	// which is the clicked row, so it must match the order of host.matGroups, whose entries are
	// cast to Section.
	Uri uri = IntentFactory.companyUri(ContentDatabaseManager.INSTANCE.getCompanyPersistentId(host.exhibitor.getTitle(), ((Section) host.matGroups.get(which)).getTitle()));

	host.listener.openLinkWithTracking(uri, false, false);
    }
}
