/*
 * Opens the exhibitor's full address in a maps app once the user confirms the address prompt built
 * in ExhibitorDetailsFragment.onClick.
 */
package de.teldatix.android.eyeguidecf.details;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.bau2015.R;

class MapsClickListener implements DialogInterface.OnClickListener {
    final ExhibitorDetailsFragment fragment;

    MapsClickListener(ExhibitorDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The address becomes the query of a geo URI with zero coordinates, as in "geo:0,0?q=Main
        // St 1"; if no app can handle it a short toast appears, and the dialog is dismissed in
        // both cases.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=" + fragment.exhibitor.getFullAddress()));
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getActivity(), R.string.google_maps_unavailable,
                    Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }

}
