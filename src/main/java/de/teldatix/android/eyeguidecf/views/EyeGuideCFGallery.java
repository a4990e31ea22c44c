/*
 * Gallery that, on a long press, selects the pressed item and shows a dialog of options handled by
 * a GalleryClickListener bound to this gallery. The item views carry an image file path as their
 * tag. deleteTaggedImage hands that path to a PicNoteDeleteTask, and shareImage offers the file to
 * other apps. A listener registered here is called each time an adapter is set.
 */
package de.teldatix.android.eyeguidecf.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import de.teldatix.android.eyeguidecf.bau2015.R;

import java.io.File;

public class EyeGuideCFGallery extends Gallery {

	private OnActionListener listener = null;

	public EyeGuideCFGallery(Context context) {
		super(context);
	}
	
	public EyeGuideCFGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EyeGuideCFGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		super.onLongPress(e);
		// The options act on the selected item, so the pressed one is selected.
		int position = pointToPosition((int) e.getX(), (int) e.getY());
		// A press between or outside items gives INVALID_POSITION and keeps the current selection.
		if (position != INVALID_POSITION) {
			setSelection(position);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());

		builder.setTitle(R.string.choose_general);
		builder.setItems(R.array.galleryLongClickOptions, new GalleryClickListener(this));
		builder.create().show();
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
		// Runs after the superclass has taken the adapter, so the listener sees the new data.
		notifyDataChanged();
	}

	public void setOnDataChangedListener(OnActionListener listener) {
		this.listener = listener;
	}

	private void notifyDataChanged() {
		if (listener != null) {
			listener.onAction();
		}
	}

	final void deleteTaggedImage(View v) {
		// An empty gallery has no selected view.
		Object tag = v != null ? v.getTag() : null;
		if (tag != null && tag instanceof String) {
			PicNoteDeleteTask deleteTask = new PicNoteDeleteTask(EyeGuideCFGallery.this);
			deleteTask.execute((String) v.getTag());
		}
	}
	
	final void shareImage(View v) {
		if(v != null && v.getTag() != null) {
			// This cast throws if the tag is not a String, unlike the check in deleteTaggedImage.
			String taggedPath = (String) v.getTag();
			File image = new File(taggedPath);
			Intent intent = new Intent(Intent.ACTION_SEND);
			// The file URI goes in EXTRA_STREAM, and the chooser lets the user pick the target app
			// each time.
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
			this.getContext().startActivity(Intent.createChooser(intent,this.getContext().getString(R.string.notes_share_image)));
		}
	}
}
