/*
 * Dialog button handler that opens the brand's address in a maps app through a geo URI. It shows a
 * short toast when no app accepts the intent, and dismisses the dialog in both cases.
 */
package de.teldatix.android.eyeguidecf.details;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.bau2015.R;

class OpenMapsListener implements DialogInterface.OnClickListener {
    final BrandDetailsFragment fragment;

    OpenMapsListener(BrandDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=" + fragment.brand.getAddress()));
        try {
            fragment.startActivity(intent);
        } catch(ActivityNotFoundException e) {
            Toast.makeText(fragment.getActivity(), R.string.google_maps_unavailable, Toast.LENGTH_SHORT).show();
        }
        dialogInterface.dismiss();
    }
}
