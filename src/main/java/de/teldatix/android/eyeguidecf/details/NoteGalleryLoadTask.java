/*
 * Lets the shared gallery loader work for note detail screens by returning the fragment's current
 * gallery view and container fields each time they are requested.
 */
package de.teldatix.android.eyeguidecf.details;

import android.view.ViewGroup;

import de.teldatix.android.eyeguidecf.activities.asynctasks.GalleryLoadTask;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;

class NoteGalleryLoadTask extends GalleryLoadTask {
  final NoteDetailBase fragment;

  NoteGalleryLoadTask(NoteDetailBase fragment) {
    this.fragment = fragment;
  }

  @Override
  public EyeGuideCFGallery getGallery() {
    return fragment.gallery;
  }

  @Override
  public ViewGroup getContainer() {
    return fragment.galleryContainer;
  }
}
