/*
 * Posted through the fragment's handler to show infoContainer and render the person's info HTML in
 * infoWebView.
 */
package de.teldatix.android.eyeguidecf.details;

import android.view.View;

class LoadInfoTask implements Runnable {
    final PersonDetailsFragment fragment;
    final String html;

    LoadInfoTask(PersonDetailsFragment fragment, String html) {
        this.fragment = fragment;
        this.html = html;
    }

    @Override
    public void run() {
        fragment.infoContainer.setVisibility(View.VISIBLE);
        String content = html;
        // HTML without a body tag gets one with zero margin and padding, so the text sits flush
        // against the web view's edges.
        if (!content.contains("<body")) {
            content = "<body style=\"margin: 0; padding: 0;\">" + html;
        }
        fragment.infoWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }
}
