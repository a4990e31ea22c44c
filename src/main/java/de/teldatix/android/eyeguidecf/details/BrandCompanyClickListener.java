/*
 * Opens the company that owns the brand shown in a BrandDetailsFragment. The company is looked up
 * by the brand's company id and opened through the fragment's listener.
 */
package de.teldatix.android.eyeguidecf.details;

import android.net.Uri;
import android.view.View;

import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

/**
 * Opens the brand's company screen.
 */
class BrandCompanyClickListener implements View.OnClickListener {
    final BrandDetailsFragment fragment;

    BrandCompanyClickListener(BrandDetailsFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        // Opens the brand's company, by its persistent id.
        final Uri uri = IntentFactory.companyUri(ContentDatabaseManager.INSTANCE.getCompanyById(fragment.brand.getCompanyId()).getSubtitle());
        fragment.listener.openLinkWithTracking(uri, false, false);
    }
}
