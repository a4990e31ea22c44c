/*
 * Stand-in for the scanner screen com.google.zxing.client.android.CaptureFragment: scanning needs
 * the device's camera, which is not rebuilt here, so this fragment only shows a plain panel that
 * names the code format it was asked to read (argument "decodeFormat").
 */
package com.google.zxing.client.android;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CaptureFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String format = getArguments() != null ? getArguments().getString("decodeFormat") : null;
        // Shows only a text panel, where a real scanner opens the camera.
        TextView panel = new TextView(getActivity());
        panel.setGravity(Gravity.CENTER);
        panel.setBackgroundColor(Color.DKGRAY);
        panel.setTextColor(Color.WHITE);
        panel.setText("Scanner (" + (format != null ? format : "any code") + "): no camera");
        return panel;
    }
}
