/*
 * Launches a barcode scanner as soon as the UI is built, then turns the scanned text into a
 * result. onActivityResult parses the answer through ScanResultParser and reads the content as a
 * URI. When the first path segment is non-empty, that segment goes to a ProductSearchTask.
 * Otherwise the whole URI goes back to the caller under the "uri" extra with RESULT_OK. A canceled
 * scan closes the activity when no dialog is set.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.scan.ScanResult;
import de.teldatix.android.eyeguidecf.scan.ScanResultParser;

public class ProductTagDialog extends BaseActivity {

    /**
     * Parsed scan content, assigned before the path is inspected, so it holds the last scanned URI
     * even when a search task is started.
     */
    Uri resultUri = null;
    private AlertDialog dialog = null;
    /**
     * Result code of the most recent scan answer, 9999 until the first one arrives.
     */
    private int resultCode = 9999;

    /*
     * @see
     * de.teldatix.android.eyeguidecf.activities.BaseActivity#keepsScreenOn()
     */
    protected boolean keepsScreenOn() {
        return false;
    }

    /*
     * @see
     * de.teldatix.android.eyeguidecf.activities.BaseActivity#usesToolbar()
     */
    protected boolean usesToolbar() {
        return false;
    }

    /*
     * @see
     * android.app.Activity#onActivityResult
     * (int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent resultIntent) {

        super.onActivityResult(requestCode, resultCode, resultIntent);

        AppLogger.logInfo("ProductTagDialog resultCode " + resultCode);
        this.resultCode = resultCode;

        // Both codes and the intent go to the parser. A null return, or a result with empty
        // content, leaves the activity open unless the cancel check below closes it.
        ScanResult scanCodeResult = ScanResultParser.parseResult(requestCode,
                resultCode, resultIntent);
        if (scanCodeResult != null) {
            String content = scanCodeResult.getValue();

            if (!TextUtils.isEmpty(content)) {
                // found a tag, check if it contains a product id
                resultUri = Uri.parse(content);
                if (resultUri.getPathSegments() != null
                        && !resultUri.getPathSegments().isEmpty()) {
                    // The first path segment is taken as the product tag: for a path /42/details
                    // the tag is 42, and a search runs instead of finishing.
                    String productTag = resultUri.getPathSegments().get(0);
                    if (!TextUtils.isEmpty(productTag)) {
                        createLoadTask(productTag).execute();
                    } else {
                        resultUri = Uri.parse(content);
                        finishWithUri(resultUri);
                    }
                } else {
                    resultUri = Uri.parse(content);
                    finishWithUri(resultUri);
                }
            }
        }
        // Runs after the parsing, so a canceled answer closes the activity even when nothing
        // usable was scanned.
        if (resultCode == Activity.RESULT_CANCELED && dialog == null) {
            AppLogger.logInfo("closing");
            finish();
        }
    }

    private AsyncTask createLoadTask(String productId) {
        return new ProductSearchTask(this, productId);
    }

    /**
     * An empty URI string leaves the activity open with no result set.
     */
    void finishWithUri(Uri uri) {
        String uriString = uri.toString();
        if (!TextUtils.isEmpty(uriString)) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("uri", uriString);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    /*
     * @see
     * de.teldatix.android.eyeguidecf.activities.BaseActivity#createContent
     * (android.os.Bundle)
     */
    @Override
    protected void initUi(Bundle savedInstanceState) {
        // An empty layout filling the screen is set as the content before the scanner is launched,
        // so this activity shows nothing of its own behind it.
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        setContentView(layout);
        // The scanner app reads the code and answers in onActivityResult.
        startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 49374);
    }

    /*
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
    }
}
