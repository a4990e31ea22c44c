package de.teldatix.android.eyeguidecf.details;

import android.view.View;

import de.teldatix.android.eyeguidecf.data.model.Company2;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

class CompanyClickListener implements View.OnClickListener {
    final ProductDetailsFragment fragment;
    final Company2 company;

    CompanyClickListener(ProductDetailsFragment detailsFragment, Company2 company) {
        fragment = detailsFragment; this.company = company; }

    @Override
    public void onClick(View view) { fragment.listener.openLink(IntentFactory.companyUri(company.getSubtitle()),
            fragment.tracked); }
}
