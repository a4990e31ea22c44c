/*
 * On a click, asks the owner's listener to open the brand uri built from the captured brand's
 * title, with both tracking flags false.
 */
package de.teldatix.android.eyeguidecf.details;

import android.view.View;

import de.teldatix.android.eyeguidecf.data.model.Brand;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

class OpenInMapClickListener implements View.OnClickListener {

	final ExhibitorDetailsFragment owner;
	final Brand brand;
	
	OpenInMapClickListener(ExhibitorDetailsFragment owner, Brand brand) {
		this.owner = owner;
		this.brand = brand;
	}

	@Override
	public void onClick(View v) {
		owner.listener.openLinkWithTracking(IntentFactory.brandUri(brand.getTitle()), false, false);
	}

}
