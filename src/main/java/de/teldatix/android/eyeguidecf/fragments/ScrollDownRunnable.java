/*
 * Asks the owner's WebView, when one exists, to run the page's scroll() JavaScript function, doing
 * nothing otherwise.
 */
package de.teldatix.android.eyeguidecf.fragments;

class ScrollDownRunnable implements Runnable {

    final WebPageFragment owner;

    ScrollDownRunnable(WebPageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.webView != null) {
            owner.webView.loadUrl("javascript: scroll();");
        }
    }
}
