/*
 * Downloads a product attachment in the background and then opens it as a PDF. onPreExecute shows
 * activity dialog 1, and doInBackground writes the file to the attachment's local path unless it
 * already exists. onPostExecute refreshes the fragment's download button, dismisses dialog 1 and
 * launches a viewer. The file field carries the target from the background step to the UI step.
 */
package de.teldatix.android.eyeguidecf.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.data.model.Attachment;
import de.teldatix.android.eyeguidecf.util.HttpDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

class ResourceDownloadTask extends AsyncTask<Attachment, Void, Integer> {
    final ProductDetailsFragment fragment;
    private File file;

    ResourceDownloadTask(ProductDetailsFragment fragmentProductDetails) {
        fragment = fragmentProductDetails; }

    /**
     * Only params[0] is used. The result stays -1 when the local path is null or the file already
     * exists, because no request is made in either case.
     */
    protected Integer downloadResource(Attachment... params) { Attachment resource = params[0];
        int resultCode = -1; String filePath = resource.getLocalPath();
        // mkdir creates only the direct parent; the stream is closed in the finally block even if
        // the download throws.
        if (filePath != null) { file = new File(filePath); if (!file.exists()) { if (!file.getParentFile().exists())
                file.getParentFile().mkdir(); try { FileOutputStream fos = new FileOutputStream(file);
                    try { resultCode = HttpDownloader.download(URI.create(resource.getUrl()), fos, null, null); } finally { fos.close(); }
                    if (resultCode == 200) AppLogger.logInfo("product ressource download successful");
                    else AppLogger.logInfo("product ressource download failed: code " + resultCode); } catch (Exception e) { AppLogger.logException(e); }
                // A failed download leaves no file behind, so it does not count as downloaded.
                if (resultCode != 200) file.delete(); } }
        else AppLogger.logInfo("Error downloading product ressource: empty filename"); return resultCode; }

    /**
     * The file is opened if it exists or the code is 200. An earlier download therefore opens even
     * though the result is -1, while a null path leaves file null and opens nothing.
     */
    protected void onDownloadFinished(Integer result) { fragment.updateDownloadButton();
        fragment.getActivity().dismissDialog(1);
        if ((file != null && file.exists()) || result.intValue() == 200) { try { Intent intent = new Intent(Intent.ACTION_VIEW);
                // The viewer is asked for application/pdf; when no activity handles it, dialog 18
                // is shown instead of failing.
                intent.setDataAndType(Uri.fromFile(file), "application/pdf"); fragment.startActivity(intent); }
            catch (ActivityNotFoundException e) { fragment.getActivity().showDialog(18); } } }

    @Override
    protected Integer doInBackground(Attachment... params) {
        return downloadResource(params);
        }

    @Override
    protected void onPostExecute(Integer result) {
        onDownloadFinished(result);
    }

    /**
     * Runs on the UI thread before doInBackground, so dialog 1 is up during the download.
     */
    @Override
    protected void onPreExecute() {
        fragment.getActivity().showDialog(1);  }
}
