/*
 * Edits the free-text note attached to a company, talk, product, info or brand entry.
 * createContentView reads the entry's id and type from the fragment URI, and preload looks the
 * entry up by that type. onPreloadComplete then fills the text field with the saved note and sets
 * the title. The save, delete and cancel menu items only adjust the field, and onHide writes
 * whatever the field holds through DatabaseManager.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.data.model.Favoritable;
import de.teldatix.android.eyeguidecf.data.model.Flaggable;
import de.teldatix.android.eyeguidecf.data.model.UniqueItem;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;

public class NoteEditorFragment extends BaseFragment {
	private String noteId, noteType;
	private Flaggable note;
	private String originalText;

	private EditText noteEditText;
	private TextView titleView;
	private UniqueItem saveMenuItem, deleteMenuItem, cancelMenuItem;
	
	/**
	 * Creates each UniqueItem on the first call and only re-enables the same object after that, so
	 * onHide disables exactly the items that were shown. All three items are tied to this
	 * fragment's instanceId.
	 */
	private void showMenuItems() {
		if (saveMenuItem == null) {
			saveMenuItem = new UniqueItem(R.id.default_menu_save_note, true, instanceId, "saveNote");
		} else {
			saveMenuItem.setEnabled(true);
		}
		listener.showItem(saveMenuItem);
		
		if (deleteMenuItem == null) {
			deleteMenuItem = new UniqueItem(R.id.default_menu_delete_note, true, instanceId, "deleteNote");
		} else {
			deleteMenuItem.setEnabled(true);
		}
		listener.showItem(deleteMenuItem);
		
		if (cancelMenuItem == null) {
			cancelMenuItem = new UniqueItem(R.id.default_menu_cancel_note, true, instanceId, "cancelNote");
		} else {
			cancelMenuItem.setEnabled(true);
		}
		listener.showItem(cancelMenuItem);
	}
	
	private void showKeyboard(View view) {
		// The keyboard is requested only when the field actually took focus.
		if (view.requestFocus()) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, 0);
		}
	}

	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	@Override
	protected boolean showsLoadingDialog() {
		return true;
	}

	@Override
	protected void onHide() {
		//save here
		DatabaseManager.INSTANCE.saveNoteForRef(noteEditText.getText().toString(), note);
		if (saveMenuItem != null) {
			saveMenuItem.setEnabled(false);
			listener.showItem(saveMenuItem);
		}
		
		if (deleteMenuItem != null) {
			deleteMenuItem.setEnabled(false);
			listener.showItem(deleteMenuItem);
		}
		
		if (cancelMenuItem != null) {
			cancelMenuItem.setEnabled(false);
			listener.showItem(cancelMenuItem);
		}
	}

	@Override
	protected boolean needsPreload() {
		return true;
	}
	
	@Override
	protected void preload() {
		// noteType is compared with the host names configured on the app. If it matches none of
		// the five, note stays null.
		if (EyeGuideCFApp.getInstance().uriHostCompanies.equals(noteType)) {
			note = ContentDatabaseManager.INSTANCE.getCompanyById(noteId);
		} else if (EyeGuideCFApp.getInstance().uriHostTalks.equals(noteType)) {
			note = ContentDatabaseManager.INSTANCE.getTalkById(noteId);
		} else if (EyeGuideCFApp.getInstance().uriHostProducts.equals(noteType)) {
			note = ContentDatabaseManager.INSTANCE.getProductById(noteId);
		} else if (EyeGuideCFApp.getInstance().uriHostInfo.equals(noteType)) {
			note = ContentDatabaseManager.INSTANCE.getPressInfoById(noteId);
		} else if (EyeGuideCFApp.getInstance().uriHostBrand.equals(noteType)) {
			note = ContentDatabaseManager.INSTANCE.getBrandById(noteId);
		}
	}
		
	@Override
	protected void onPreloadComplete() {
		// With no saved note (null), the field shows empty text, and originalText keeps the null
		// for cancel to restore.
		originalText = DatabaseManager.INSTANCE.getNoteForRef(note);
		noteEditText.setText(originalText == null ? "" : originalText);
		title = getString(R.string.notes_edit_title)+" "+note.getName();
		setTitle(title);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notes, container, false);

		noteId = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamId);
		noteType = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamEntityType);
	
		noteEditText = (EditText)view.findViewById(R.id.notes_text_note_edit);
		titleView = (TextView)view.findViewById(R.id.notes_title_tv);
		titleView.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void setupMenu(Menu menu) {
		showMenuItems();
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		boolean handled = true;
	    if (item.getItemId() == R.id.default_menu_delete_note) {
	    	// Clearing the field acts as the delete: the empty text is what onHide then passes to
	    	// saveNoteForRef.
	    	noteEditText.setText("");
			hideKeyboard(noteEditText);
			listener.canGoBack();
		} else if (item.getItemId() == R.id.default_menu_save_note) {
			// Marks the entry as a favorite only when it supports that; the text itself is written
			// by onHide.
			if (note instanceof Favoritable) {
				note.setFavorite(true);
			}	
			listener.canGoBack();
			hideKeyboard(noteEditText);
		} else if (item.getItemId() == R.id.default_menu_cancel_note) {
			// Puts back the text read in onPreloadComplete, so onHide saves the note unchanged.
			noteEditText.setText(originalText);
			hideKeyboard(noteEditText);
			listener.canGoBack();
		} else {
			handled = false;
	    }		
		return handled;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Focus, the keyboard and the enabled menu items are restored each time the fragment
		// resumes.
		showKeyboard(noteEditText);
		showMenuItems();
	}
}
