package de.teldatix.android.eyeguidecf.details;

import android.view.ViewGroup;

import de.teldatix.android.eyeguidecf.activities.asynctasks.GalleryLoadTask;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;

/**
 * Binds the generic gallery loader to the fragment's current gallery and container views, read at
 * call time.
 */
class GalleryContainerHost extends GalleryLoadTask {
  final NoteDetailBase activity;

  GalleryContainerHost(NoteDetailBase fragment) {
    activity = fragment;
  }

  @Override
  public EyeGuideCFGallery getGallery() {
    return activity.gallery;
  }

  @Override
  public ViewGroup getContainer() {
    return activity.galleryContainer;
  }
}
