/*
 * Deletes a picture note in the background and then refreshes a gallery. The file name picks an
 * entity from the content database, and the file is deleted. The note record for that entity is
 * removed, and the entity's remaining note paths go to the UI thread. There they fill the gallery
 * with a new adapter, or the gallery is hidden when none come back. Only the first path passed to
 * execute is used.
 */
package de.teldatix.android.eyeguidecf.views;

import android.os.AsyncTask;
import android.view.View;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.adapter.ImageGalleryAdapter;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.Flaggable;

import java.io.File;

class PicNoteDeleteTask extends AsyncTask<String, String, String[]> {

    final EyeGuideCFGallery gallery;

    PicNoteDeleteTask(EyeGuideCFGallery gallery) {
        this.gallery = gallery;
    }

    protected String[] processFile(String... filename) {
        // The file name before the first "_" is the URI host that chooses the entity type; the
        // part after it is the entity id. A name without "_" throws.
        String[] parts = new File(filename[0]).getName().split("_");
        Flaggable fittingEntity = null;

        // The checks run in order and the first host suffix that matches wins. A prefix matching
        // none of the five hosts leaves fittingEntity null.
        if (parts[0].endsWith(EyeGuideCFApp.getInstance().uriHostCompanies)) {
            fittingEntity = ContentDatabaseManager.INSTANCE.getCompanyByPersistentId(parts[1]);
        } else if (parts[0].endsWith(EyeGuideCFApp.getInstance().uriHostTalks)) {
            fittingEntity = ContentDatabaseManager.INSTANCE.getTalkByPersistentId(parts[1]);
        } else if (parts[0].endsWith(EyeGuideCFApp.getInstance().uriHostProducts)) {
            fittingEntity = ContentDatabaseManager.INSTANCE.getProductByPersistentId(parts[1]);
        } else if (parts[0].endsWith(EyeGuideCFApp.getInstance().uriHostBrand)) {
            fittingEntity = ContentDatabaseManager.INSTANCE.getBrandById(parts[1]);
        } else if (parts[0].endsWith(EyeGuideCFApp.getInstance().uriHostInfo)) {
            fittingEntity = ContentDatabaseManager.INSTANCE.getPressInfoById(parts[1]);
        }

        // The file is deleted before the entity check, so it goes away even when no entity
        // matches. The result of delete is ignored.
        File file = new File(filename[0]);
        file.delete();
        // A picture of an item that no longer exists only loses its file.
        if (fittingEntity == null) {
            return null;
        }

        // The record is removed before the path query, so the returned list no longer contains
        // this file.
        DatabaseManager.INSTANCE.deletePicNote(filename[0], fittingEntity);

        return DatabaseManager.INSTANCE.getPicNotePaths(fittingEntity);
    }

    protected void showResults(String[] result) {
        // A null result, meaning no matching entity, hides the gallery rather than showing an
        // empty one.
        if (result != null) {
            gallery.setAdapter(new ImageGalleryAdapter(result));

            gallery.setVisibility(View.VISIBLE);
        } else {
            gallery.setVisibility(View.GONE);
        }
    }

    @Override
    protected String[] doInBackground(String... params) {
        // This runs off the UI thread, so the file and database work stays out of the UI thread.
        return processFile(params);
    }

    @Override
    protected void onPostExecute(String[] result) {
        // This runs on the UI thread, where changing the gallery's adapter and visibility is
        // allowed.
        showResults(result);
    }

}
