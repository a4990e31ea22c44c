package de.teldatix.android.eyeguidecf.views.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * A tap on a photo note in a gallery opens the picture (the item view's tag holds its path) in an
 * image viewer.
 */
public class GalleryItemClickListener implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items whose tag is not a path string, a null tag included, are ignored.
		if (view.getTag() instanceof String) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A file URI with a wildcard image type, so any image viewer can offer to open it.
			intent.setDataAndType(Uri.fromFile(new File((String) view.getTag())), "image/*");
			view.getContext().startActivity(intent);
		}
	}
}
