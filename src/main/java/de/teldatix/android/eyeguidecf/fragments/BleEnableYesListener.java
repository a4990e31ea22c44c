package de.teldatix.android.eyeguidecf.fragments;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

// the user has agreed to have the bluetooth ble service enabled
class BleEnableYesListener implements DialogInterface.OnClickListener {

    final WebPageFragment owner;

    BleEnableYesListener(WebPageFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The choice is saved before Bluetooth is checked, so if the user refuses to turn it on,
        // the home page's onStart asks to enable Bluetooth again next time.
        EyeGuideCFApp.getInstance().setPref("bleServiceEnabled", "1");

        if (EyeGuideCFApp.getInstance().isBluetoothEnabled() == true) {
            // bluetooth is enabled
            EyeGuideCFApp.getInstance().flushCaches();
        } else {
            // bluetooth is not enabled so we need to ask the user to enable it
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            owner.startActivity(enableBtIntent);
        }
    }
}
