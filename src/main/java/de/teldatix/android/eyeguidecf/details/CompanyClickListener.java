/*
 * A click handler for the company button that opens the company's link, built from the company
 * subtitle, through the fragment's listener.
 */
package de.teldatix.android.eyeguidecf.details;

import android.view.View;

import de.teldatix.android.eyeguidecf.data.model.Company;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

class CompanyClickListener implements View.OnClickListener {
    final ProductDetailsFragment fragment;
    final Company company;

    CompanyClickListener(ProductDetailsFragment detailsFragment, Company company) {
        fragment = detailsFragment; this.company = company; }

    /**
     * The fragment's tracked flag is read at click time, so the value passed to openLink is the
     * one current when the button is pressed.
     */
    @Override
    public void onClick(View view) { fragment.listener.openLink(IntentFactory.companyUri(company.getSubtitle()),
            fragment.tracked); }
}
