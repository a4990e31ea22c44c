/*
 * Looks up a product by its numeric scan id on a background thread while the dialog shows its
 * progress dialog 1. Back on the main thread it decides how the dialog ends: on a hit the product
 * is tracked and the dialog finishes. With no hit but a resultUri set, it finishes with that URI;
 * otherwise a no-results toast appears and the dialog stays open.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.os.AsyncTask;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.Product;
import de.teldatix.android.eyeguidecf.util.Analytics;

class ProductSearchTask extends AsyncTask {
    final ProductTagDialog dialog;
    final String query;

    ProductSearchTask(ProductTagDialog dialog, String query) {
        this.dialog = dialog;
        this.query = query;
    }

    protected Product findProduct(Void... params) {
        // Only all-digit queries are searched; "abc" or an empty string returns null without
        // touching the database.
        if (this.query.matches("\\d+")) {
            return ContentDatabaseManager.INSTANCE.getProductByScanId(this.query);
        }
        return null;
    }

    protected void onProductFound(Product p) {
        super.onPostExecute(p);
        // The progress dialog closes first, in every branch, including the toast one.
        this.dialog.dismissDialog(1);
        if (p != null) {
            Analytics.getInstance().trackProduct(p);
            this.dialog.finish();
        } else if (this.dialog.resultUri != null) {
            this.dialog.finishWithUri(this.dialog.resultUri);
            this.dialog.finish();
        } else {
            Toast.makeText(this.dialog.getApplicationContext(), R.string.no_results, 0).show();
        }
    }

    @Override // android.os.AsyncTask
    protected Object doInBackground(Object[] objArr) {
        return findProduct();
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Object obj) {
        onProductFound((Product) obj);
    }

    @Override // android.os.AsyncTask
    protected void onPreExecute() {
        super.onPreExecute();
        this.dialog.showDialog(1);
    }
}
