package de.teldatix.android.eyeguidecf.details;

import android.net.Uri;
import android.view.View;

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
        // The city value is used as the identifier for the company URI.
        final Uri uri = IntentFactory.buildCompanyUri(fragment.brand.getCity());
        fragment.listener.openUri(uri, false, false);
    }
}
