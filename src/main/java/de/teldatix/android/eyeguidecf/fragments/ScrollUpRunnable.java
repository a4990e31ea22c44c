/*
 * Asks the owner's WebView, when one exists, to run the page's scrollUp() JavaScript function,
 * doing nothing otherwise.
 */
package de.teldatix.android.eyeguidecf.fragments;

class ScrollUpRunnable implements Runnable {

    final WebPageFragment owner;

    ScrollUpRunnable(WebPageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.webView != null) {
            owner.webView.loadUrl("javascript: scrollUp();");
        }
    }
}
