package de.teldatix.android.eyeguidecf.activities.asynctasks;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import de.teldatix.android.eyeguidecf.adapter.ImageGalleryAdapter;
import de.teldatix.android.eyeguidecf.data.model.Flaggable;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;

/**
 * Loads images for a gallery view from file paths
 * 
 */
public abstract class GalleryLoadTask extends AsyncTask<Flaggable, Void, String[]>
{
	/** Returns gallery to show images in **/
	public abstract EyeGuideCFGallery getGallery();

	/** Returns container holding gallery, may be null which means no op **/
	public abstract ViewGroup getContainer();

	/** Sets image names/-filepaths as source for gallery and show it */
	protected void showGallery(String[] result)
	{
		// A null result hides the gallery but leaves the container as it was.
		if (result != null)
		{
			this.getGallery().setAdapter(new ImageGalleryAdapter(result)); // Set adapter
			this.getGallery().setVisibility(View.VISIBLE);
			// Container is optional; a null one is left alone.
			if (this.getContainer() != null)
			{
				this.getContainer().setVisibility(View.VISIBLE);
			}
		}
		else
		{
			this.getGallery().setVisibility(View.GONE);
		}
	}

	protected String[] loadImagePaths(Flaggable... params)
	{
		Flaggable taggedObject = params[0];
		// Stale entries are pruned first, so the existence check and the returned paths only cover
		// pictures still present.
		DatabaseManager.INSTANCE.deleteMissingPicNotes(taggedObject);
		return DatabaseManager.INSTANCE.hasPicNotesFor(taggedObject) ? DatabaseManager.INSTANCE.getPicNotePaths(taggedObject) : null;
	}

	@Override
	protected String[] doInBackground(Flaggable... params)
	{
		return loadImagePaths(params);
	}

	@Override
	protected void onPostExecute(String[] result)
	{
		showGallery(result);
	}
}
