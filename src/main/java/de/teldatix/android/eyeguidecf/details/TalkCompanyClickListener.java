/*
 * Click handler for one company row, created per row by TalkDetailsFragment.addCompanies. It
 * builds a company URI from the captured company's subtitle and opens it through the talk
 * fragment's listener, with both flags false.
 */
package de.teldatix.android.eyeguidecf.details;

import android.net.Uri;
import android.view.View;

import de.teldatix.android.eyeguidecf.data.model.Company;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

class TalkCompanyClickListener implements View.OnClickListener {
    final TalkDetailsFragment talkFragment;
    final Company company;

    TalkCompanyClickListener(TalkDetailsFragment fragment, Company company) {
        this.talkFragment = fragment;
        this.company = company;
    }
    @Override
    public void onClick(View view) {
        final Uri uri = IntentFactory.companyUri(company.getSubtitle());
        talkFragment.listener.openLinkWithTracking(uri, false, false);
    }
}
