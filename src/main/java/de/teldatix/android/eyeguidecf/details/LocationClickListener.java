package de.teldatix.android.eyeguidecf.details;

import android.net.Uri;
import android.view.View;

import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

/**
 * Opens the company screen keyed by the brand's city value, reusing the company URI builder.
 */
class LocationClickListener implements View.OnClickListener {
    final BrandDetailsFragment fragment;

    LocationClickListener(BrandDetailsFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        // Opens the brand's company, by its persistent id.
        final Uri uri = IntentFactory.companyUri(ContentDatabaseManager.INSTANCE.getCompanyById(fragment.brand.getCompanyId()).getSubtitle());
        fragment.listener.openLinkWithTracking(uri, false, false);
    }
}
