/*
 * Runnable that BaseFragment.postText posts to a handler. When run, it hides the target view if
 * the text is null or empty. Otherwise it makes the view visible and sets the text on it when it
 * is a TextView or a Button.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

class ViewTextUpdater implements Runnable {

    final BaseFragment fragment;
    final String text;
    final View target;

    ViewTextUpdater(BaseFragment parent, String str, View view) {
        fragment = parent;
        text = str;
        target = view;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(text))
            target.setVisibility(View.GONE);
        else {
            target.setVisibility(View.VISIBLE);
            if (target instanceof TextView) {
                TextView textView = ((TextView) target);
                textView.setText(text);
            } else if (target instanceof Button) {
                Button button = ((Button) target);
                button.setText(text);
            }
        }
    }
}
