/*
 * Base fragment for detail screens that show a flaggable item with its own menu items for adding a
 * note, taking a picture and sharing, a photo gallery and note sharing. onPreloadSuccess runs from
 * both setupMenu and onResume; it creates or re-enables those items and hands them to the
 * listener, and onHide disables them again and releases the page request. A camera photo comes
 * back through onActivityResult. The file at photoPath is stored as a picture note for
 * currentNote, and the gallery is then reloaded through NoteGalleryLoadTask. The view fields are
 * read directly by the helpers and are not set anywhere in this class.
 */
package de.teldatix.android.eyeguidecf.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.asynctasks.TextLoadTask;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.Brand;
import de.teldatix.android.eyeguidecf.data.model.Company;
import de.teldatix.android.eyeguidecf.data.model.ContentItem;
import de.teldatix.android.eyeguidecf.data.model.Favoritable;
import de.teldatix.android.eyeguidecf.data.model.Flaggable;
import de.teldatix.android.eyeguidecf.data.model.Product;
import de.teldatix.android.eyeguidecf.data.model.Talk;
import de.teldatix.android.eyeguidecf.data.model.UniqueItem;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.CalendarUtils;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;

import java.io.File;

public abstract class NoteDetailBase extends BaseFragment {
  /**
   * Created on the first onPreloadSuccess and only toggled between enabled and disabled after
   * that, so the listener always receives the same objects.
   */
  protected UniqueItem shareAction;
  protected UniqueItem addNoteAction;
  protected UniqueItem pictureAction;
  /**
   * Term to highlight in a description WebView; if it is null or empty, no script is run.
   */
  protected String searchTerm;
  protected View rootView;
  protected Button actionButton;
  protected LinearLayout galleryLayout;
  protected LinearLayout galleryContainer;

  protected EyeGuideCFGallery gallery;
  protected TextView infoView;
  /**
   * Item that a new camera picture is attached to, and whose gallery is reloaded afterwards.
   */
  protected Flaggable currentNote;
  /**
   * Path the camera result is read from; it is used only if it is non-empty and the file exists.
   */
  protected String photoPath;

  /**
   * Built once per fragment, so the same runnable instance can be reused.
   */
  protected final Runnable hideKeyboardAction = new HideKeyboardTask(this);

  @Override
  protected void onHide() {
    // Items are disabled and passed to showItem again, not removed, so the listener receives their
    // inactive state.
    AppLogger.logInfo("releaseData " + this.getClass().getSimpleName());
    // Sharing
    if (shareAction != null) {
      shareAction.setEnabled(false);
      listener.showItem(shareAction);
    }

    // Add note
    if (addNoteAction != null) {
      addNoteAction.setEnabled(false);
      listener.showItem(addNoteAction);
    }

    if (pictureAction != null) {
      pictureAction.setEnabled(false);
      listener.showItem(pictureAction);
    }

    // Release the page request
    if (pageRequest != null)
      listener.removePage(pageRequest);
  }

  protected void onPreloadSuccess() {
    // A new item is created enabled. An existing one is only re-enabled, so repeated calls from
    // setupMenu and onResume do not create duplicates.
    if (addNoteAction == null) {
      addNoteAction = new UniqueItem(R.id.default_menu_add_note, true, instanceId, "addNote");
    } else {
      addNoteAction.setEnabled(true);
    }

    // Defaults to true when photoEnabled has no configured value.
    Boolean templatePictureOnly = (Boolean) EyeGuideCFApp.getInstance().getConfig().getValue("photoEnabled", Boolean.valueOf(true));

    boolean hasCamera = CalendarUtils.hasCamera(getActivity());
    if (templatePictureOnly && hasCamera) {
      if (pictureAction == null) {
        pictureAction = new UniqueItem(R.id.default_menu_picture_note, true, instanceId, "addPicture");
      } else {
        pictureAction.setEnabled(true);
      }
    } else {
      // Without config permission or a camera, an existing picture item is only disabled. If it
      // was never created it stays null and is still passed to showItem below.
      if (pictureAction != null)
        pictureAction.setEnabled(false);
    }

    if (shareAction == null) {
      shareAction = new UniqueItem(R.id.default_menu_share, true, instanceId, "share");
    } else {
      shareAction.setEnabled(true);
    }
    super.listener.showItem(addNoteAction);
    super.listener.showItem(shareAction);
    super.listener.showItem(pictureAction);
  }

  /**
   * If the id is not found, null is returned. An empty or null title leaves the button as it is,
   * with no text, listener or visibility change. Requires getView() to be non-null.
   */
  protected Button setupButton(String title, int resourceId, View.OnClickListener listener) {
    Button button = (Button) getView().findViewById(resourceId);
    if (button != null) {
      if (!TextUtils.isEmpty(title)) {
        button.setText(title);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
      }
    }
    return button;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    AppLogger.logInfo(this.getClass().getSimpleName() + " onActivityResult");

    // Only request code 99 is handled; any other code, or a result other than RESULT_OK, changes
    // nothing.
    switch (requestCode) {
    // picture taken with the camera
    case 99: {
      getActivity();
      if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(photoPath)) {
        File f = new File(photoPath);
        // Checking that the file exists keeps a picture note from pointing at a photo that was
        // never written.
        if (f.exists()) {
          DatabaseManager.INSTANCE.insertPicNote(photoPath, currentNote);
          // The favorite flag is set only for items that are Favoritable.
          if (currentNote instanceof Favoritable) {
            currentNote.setFavorite(true);
          }
          loadGalleryItems(currentNote);
        }
      }
      break;
    }
    }
  }

  /**
   * Appends a searchhi.process call to the highlight script, enables JavaScript, and then runs the
   * result as a javascript: URL.
   */
  protected void highlightSearchTerm(WebView description_view) {
    if (!TextUtils.isEmpty(searchTerm)) {
      String rs = getString(R.string.search_hightlight_script);
      // escape the term for use inside a single-quoted JavaScript string
      String escapedTerm = searchTerm.replace("\\", "\\\\").replace("'", "\\'");
      rs += " searchhi.process('" + escapedTerm + "');";
      String rss = "javascript: " + rs;
      description_view.getSettings().setJavaScriptEnabled(true);
      description_view.loadUrl(rss);
    }
  }

  /**
   * The dialog is created here, but ShareNotesTask shows it and dismisses it.
   */
  protected void shareNoteImages(Flaggable noteForRef) {
    ProgressDialog pdlg = new ProgressDialog(getActivity());
    ShareNotesTask snt = new ShareNotesTask(this, pdlg);
    snt.execute(new Flaggable[] { noteForRef });
  }

  /**
   * Each type gets its own text. Company is checked before Brand, and Talk and Company fill
   * the $(TITLE)/$(LOCATION) templates. A type not listed leaves the text empty and nothing is
   * shared.
   */
  protected void shareNoteText(Flaggable noteRef) {
    if (noteRef != null) {
      String tmpl = getString(R.string.send_notes_talk);
      String ctmpl = getString(R.string.send_notes_company);
      String text = "";

      if (noteRef instanceof Talk) {
        tmpl = tmpl.replace("$(TITLE)", ((Talk) noteRef).getName()); //$NON-NLS-1$
        // The hall is preferred, and the location is used when the hall is empty.
        String location = ((Talk) noteRef).getHall();
        if (TextUtils.isEmpty(location)) {
          location = ((Talk) noteRef).getLocation();
        }
        tmpl = tmpl.replace("$(LOCATION)", location); //$NON-NLS-1$
        text = tmpl;
      } else if (noteRef instanceof Company) {
        ctmpl = ctmpl.replace("$(TITLE)", ((Company) noteRef).getName()); //$NON-NLS-1$
        // The location is the hall and the stand joined by a space. For example, hall A1 and stand
        // 104 give A1 104.
        ctmpl = ctmpl.replace("$(LOCATION)", ((Company) noteRef).getHall() + " " //$NON-NLS-1$
            + ((Company) noteRef).getStand());
        text = ctmpl;
      } else if (noteRef instanceof Product) {
        String title = ((Product) noteRef).getName();
        text = title;
      } else if (noteRef instanceof Brand) {
        String title = ((Brand) noteRef).getName();
        text = title;
      } else if (noteRef instanceof ContentItem) {
        String title = ((ContentItem) noteRef).getName();
        String subtitle = ((ContentItem) noteRef).getSubtitleText();
        // Title and subtitle are put on two lines.
        String line = (title + "\n" + subtitle);
        text = line;
      }

      if (!TextUtils.isEmpty(text)) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain"); //$NON-NLS-1$
        getActivity().startActivity(Intent.createChooser(sendIntent, "Teilen...")); //$NON-NLS-1$
      }
    }
  }

  /**
   * Puts the favorite icon for typeId on the left of actionButton and clears the other three
   * sides.
   */
  protected void setActionIcon(int typeId) {
    int icon = AppUtils.getFavoriteIcon(typeId);
    actionButton.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
  }

  protected void showNoteDetails(Flaggable ref) {
    // TextLoadTask loads the item's note text into infoView and galleryLayout in the background.
    new TextLoadTask(infoView, galleryLayout).execute(new Flaggable[] { ref });
  }

  protected void loadGalleryItems(Flaggable ref) {
    new NoteGalleryLoadTask(this).execute(new Flaggable[] { ref });
  }

  @Override
  public void setupMenu(Menu menu) {
    // The menu argument is not used; items reach the screen through the listener instead.
    onPreloadSuccess();
  }

  @Override
  public void onResume() {
    super.onResume();
    onPreloadSuccess();
  }
}
