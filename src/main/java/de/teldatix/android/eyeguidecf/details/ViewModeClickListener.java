/*
 * Click handler on the product title button: it advances the product's status, redraws its icon,
 * and clears the back stack through the fragment listener.
 */
package de.teldatix.android.eyeguidecf.details;

import android.view.View;

class ViewModeClickListener implements View.OnClickListener {
    final ProductDetailsFragment fragment;

    ViewModeClickListener(ProductDetailsFragment detailsFragment) { this.fragment = detailsFragment; }

    // cycles the note status through its three states
    @Override
    public void onClick(View v) { int status = ((fragment.product.getStatus() + 1) % 3);
        // Example: status 2 becomes (2 + 1) % 3 = 0; the icon is set from the new value.
        fragment.product.setStatus(status); fragment.setActionIcon(status); fragment.listener.clearBackStack(); }
}
