package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

// the bluetooth ble service will be disabled
class BleEnableNoListener implements DialogInterface.OnClickListener {

    final WebPageFragment owner;

    BleEnableNoListener(WebPageFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Storing "0" rather than leaving the preference unset keeps onStart from asking again on
        // later visits.
        EyeGuideCFApp.getInstance().setPref("bleServiceEnabled", "0");
        // we don't start the ble service since the user forbid it
    }
}
