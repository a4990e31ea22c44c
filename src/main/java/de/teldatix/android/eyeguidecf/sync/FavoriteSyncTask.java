/*
 * Posts the locally stored favourites as JSON to the sync URL on a background thread, then, back
 * on the UI thread, applies the server's reply. For each type listed in the reply, the task
 * replaces the local favourites, marks the loaded items as favourites, saves the notes and may set
 * the press-version preference. onPreExecute shows dialog 1, and handleResponse dismisses it at
 * the end. The outcome goes to a toast and to an optional SyncCallback taken from the activity's
 * left fragment. responseCode and responseBody carry the result from sendRequest to
 * handleResponse.
 */
package de.teldatix.android.eyeguidecf.sync;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import de.teldatix.common.util.json.JsonConverter;
import de.teldatix.common.util.json.JsonObject;
import de.teldatix.android.eyeguidecf.AppConfig;
import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.BaseActivity;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.fragments.FavoritesHomeFragment;
import de.teldatix.android.eyeguidecf.ui.dialogs.ExitConfirmDialogFragment;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.ItemType;
import de.teldatix.android.eyeguidecf.data.model.Favoritable;
import de.teldatix.android.eyeguidecf.util.HttpDownloader;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Syncs the user's favorites and notes with the backend. Uses Http for communication.
 * 
 */
public class FavoriteSyncTask extends AsyncTask<Object, Void, Integer> {
	/**
	 * Sent as the credentials of the POST in sendRequest.
	 */
	private final String username;
	private final String password;

	private final Activity activity;
	private final SyncCallback callback;

	/**
	 * Written by sendRequest on the background thread and read by handleResponse; responseBody
	 * stays null if the request throws.
	 */
	private int responseCode;
	private String responseBody;

	/**
	 * A null activity passes the constructor, since both instanceof checks are false and the
	 * callback stays null; onPreExecute then cancels the task.
	 */
	public FavoriteSyncTask(Activity activity, String username, String password) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		// The favourites list on the left, if shown, hears how the sync ended.
		Object left = activity instanceof EgcfFragmentActivity ? ((EgcfFragmentActivity) activity).getLeftFragment() : null;
		// The callback is fixed here, so a left fragment that is replaced later never hears the
		// result; every use checks it for null.
		this.callback = left instanceof SyncCallback ? (SyncCallback) left : null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Cancelling here keeps handleResponse, which dereferences the activity, from being
		// reached through onPostExecute.
		if (activity == null) {
			cancel(true);
			return;
		}
		// id 1: loading dialog of the activity
		activity.showDialog(1);

	}

	@Override
	protected Integer doInBackground(Object... params) {
		// The params are forwarded but sendRequest ignores them.
		return sendRequest(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Runs on the UI thread, which the toasts, the dialog and the fragment update need.
		handleResponse(result);
	}

	/**
	 * Posts the local favorites as JSON and returns the response-code.
	 * 
	 * @param params
	 *            not used
	 * @return the response-code, -1 on failure
	 */
	protected Integer sendRequest(Object... params) {
		// postJson fills this buffer with the response text, which becomes responseBody below.
		StringBuffer buffer = new StringBuffer();

		try {
			List<Favoritable> favorites = DatabaseManager.INSTANCE.getAllFavoriteItems();


            JsonObject jsonArr = JsonConverter.toJson(favorites);
            responseCode = HttpDownloader.postJson(AppConfig.syncUrl, jsonArr.toString(), username, password, buffer);

            AppLogger.logInfo("Post JSON");
            AppLogger.logInfo(jsonArr.toString());
        } catch (Exception e) {
			AppLogger.logError(getClass().getName(), e);
			// -1 matches none of the handled statuses, so handleResponse takes its last branch:
			// "error" to the callback and the connection toast.
			return -1;
		}

		responseBody = buffer.toString();

		return responseCode;
	}

	protected void handleResponse(Integer result) {
        // Stays false unless a 200 reply is parsed; the press-dialog check reads it after the try
        // block.
        boolean shouldSyncPressVersion = false;
		// handle the response code
		if (result == HttpURLConnection.HTTP_UNAUTHORIZED) {
			// For 401, and for 404 below, the callback gets the Integer status, while the other
			// branches pass the strings "ok" or "error", so implementations must accept both.
			if (callback != null) {
				callback.onResult(result);
			}
			// unauthorized
			Toast.makeText(activity, R.string.http_incorrect_credentials, Toast.LENGTH_LONG).show();
		} else if (result == HttpURLConnection.HTTP_NOT_FOUND) {
			// not found
			if (callback != null) {
				callback.onResult(result);
			}
			Toast.makeText(activity, R.string.http_not_available, Toast.LENGTH_LONG).show();
		} else if (result == HttpURLConnection.HTTP_OK) {
			// the response was fine, but the result should be a non-empty JSON
			boolean success = false;
			// failed chooses between "ok" and "error". success is set only when at least one item
			// was loaded.
			boolean failed = false;
			// Read before the reply can change the preference, so it keeps the previous state for
			// the comparison that decides on the press dialog.
			boolean isPressVersion = Boolean.parseBoolean(EyeGuideCFApp.getInstance().getPref("pressVersion", "false"));
			
			// A 200 reply with an empty body gets no callback and no toast; only the dialog is
			// dismissed and the counts reloaded.
			if (!TextUtils.isEmpty(responseBody)) {
				try {
					AppLogger.logInfo("Process JSON");
					AppLogger.logInfo(responseBody);

					// if we got no record, but only empty brackets, we just
					// reset this to an empty object
					if (responseBody.equals("[]")) {
						// A bare array would not parse as an object, so "{}" makes every list
						// below come back null and leaves all local favourites untouched.
						responseBody = "{}";
					}

					JsonObject favJson = new JsonObject(responseBody);

					List<Favoritable> allFavorites = new ArrayList<Favoritable>();
					Map<String, List<String>> jsonIdsMap = new HashMap<String, List<String>>();
					
					// check if its a press version
                    shouldSyncPressVersion = favJson.optBoolean("Press", false);
                    
                    // Only a true flag is written; a reply without Press never resets the
                    // preference to false.
                    if(shouldSyncPressVersion) {
                        AppLogger.logInfo("isPress");
                        EyeGuideCFApp.getInstance().setPref("pressVersion", "true");
                    }
                    else {
                        AppLogger.logInfo("isPress false");
                    }

                    // A null list, meaning the key is absent, keeps this type's local favourites.
                    // An empty list deletes them all and adds none, e.g. "Exhibitors":[] clears
                    // every company favourite.
                    List<String> companyIds = JsonObject.getIdList(favJson, "Exhibitors", "Id");
                    if(companyIds != null) {
	                    // first we delete all favorites of this type
						DatabaseManager.INSTANCE.deleteFavoritesOfType(ItemType.COMPANY);
						// Only non-empty lists enter the map, so the lookup below loads items just
						// for ids that were received.
						if(companyIds.size() > 0) {
							jsonIdsMap.put("Exhibitors", companyIds);
						}
					}
					List<String> eventIds = JsonObject.getIdList(favJson, "Events", "Id");
					if(eventIds != null) {
						DatabaseManager.INSTANCE.deleteFavoritesOfType(ItemType.TALK);
						if(eventIds.size() > 0) {
							jsonIdsMap.put("Events", eventIds);
						}
					}
					List<String> productIds = JsonObject.getIdList(favJson, "Products", "Id");
					if(productIds != null) {
						DatabaseManager.INSTANCE.deleteFavoritesOfType(ItemType.PRODUCT);
						if(productIds.size() > 0) {
							jsonIdsMap.put("Products", productIds);
						}
					}
					List<String> brandIds = JsonObject.getIdList(favJson, "Brands", "Id");
					if(brandIds != null) {
						DatabaseManager.INSTANCE.deleteFavoritesOfType(ItemType.BRAND);
						if(brandIds.size() > 0) {
							jsonIdsMap.put("Brands", brandIds);
						}
					}
                    List<String> pressInfoIds = JsonObject.getIdList(favJson, "Pressinfos", "Id");
                    if(pressInfoIds != null) {
                        DatabaseManager.INSTANCE.deleteFavoritesOfType(ItemType.INFO);
                        if(pressInfoIds.size() > 0) {
                            jsonIdsMap.put("Pressinfos", pressInfoIds);
                        }
                    }
					// load the items for the received ids
					final List<? extends Favoritable> favorites = ContentDatabaseManager.INSTANCE.getItemsFromMap(jsonIdsMap);
					// If every list was empty or absent, success stays false and the press dialog
					// cannot appear.
					if(favorites.isEmpty() == false) {
						success = true;
						// actually set the favorite state
						for (Favoritable fav : favorites) {
							fav.setFavorite(true);
						}
					}
					
					// and the notes, we do this for every type
					Map<String, String> notesMap = JsonObject.getStringMap(favJson, "ExhibitorNotes", "BelongsToId", "Text");
					// Each note is keyed by its BelongsToId and saved with its Text under the
					// matching item type; the same pattern repeats for each notes key.
					for(Map.Entry<String, String> entry : notesMap.entrySet()) {
						DatabaseManager.INSTANCE.saveNote(entry.getValue(), ItemType.COMPANY, entry.getKey());
					}
					notesMap = JsonObject.getStringMap(favJson, "EventNotes", "BelongsToId", "Text");
					for(Map.Entry<String, String> entry : notesMap.entrySet()) {
						DatabaseManager.INSTANCE.saveNote(entry.getValue(), ItemType.TALK, entry.getKey());
					}
					notesMap = JsonObject.getStringMap(favJson, "ProductNotes", "BelongsToId", "Text");
					for(Map.Entry<String, String> entry : notesMap.entrySet()) {
						DatabaseManager.INSTANCE.saveNote(entry.getValue(), ItemType.PRODUCT, entry.getKey());	
					}
					notesMap = JsonObject.getStringMap(favJson, "BrandNotes", "BelongsToId", "Text");
					for(Map.Entry<String, String> entry : notesMap.entrySet()) {
						DatabaseManager.INSTANCE.saveNote(entry.getValue(), ItemType.BRAND, entry.getKey());
					}
					notesMap = JsonObject.getStringMap(favJson, "InfoNotes", "BelongsToId", "Text");
					for(Map.Entry<String, String> entry : notesMap.entrySet()) {
						DatabaseManager.INSTANCE.saveNote(entry.getValue(), ItemType.INFO, entry.getKey());
					}
					
				} catch (Exception e) {
					// A failure is reported as an error; any deletes already done stay in effect.
					AppLogger.logInfo("FavoriteHomeActivity TwoWaySync Exception ");
					AppLogger.logException(e);
					// Deletes and notes saved before the exception stay in the database.
					failed = true;
				}
				// Reached for every non-empty 200 body.
				if (callback != null) {
					// Reached for every non-empty 200 body, whether or not parsing failed.
					callback.onResult(failed ? "error" : "ok");
				}
				Toast.makeText(activity, failed ? R.string.http_connection_exception : R.string.fav_sync_ok, Toast.LENGTH_LONG).show();
				 
				// The dialog is shown when items were loaded and the reply's Press flag differs
				// from the stored one, e.g. a stored "false" and Press true.
				if(success && (shouldSyncPressVersion != isPressVersion)) {
					// the press state changed: show the press dialog
                    if(activity instanceof BaseActivity)
                        ExitConfirmDialogFragment.newInstance().show(((BaseActivity)activity).getSupportFragmentManager(), "pressDialog");
				}
			}

		} else {
			if (callback != null) {
				callback.onResult("error");
			}
			// any other HTTP status code is an exception
			Toast.makeText(activity, R.string.http_connection_exception, Toast.LENGTH_LONG).show();
		}

		// Every branch reaches this dismissal, matching the showDialog(1) in onPreExecute.
		activity.dismissDialog(1);

        // Reloads the counts so the favourites list shows numbers that match the synced data.
        if(activity instanceof EgcfFragmentActivity && ((EgcfFragmentActivity)activity).getLeftFragment() instanceof FavoritesHomeFragment) {
            AppLogger.logInfo("update fav count");
            ((FavoritesHomeFragment)((EgcfFragmentActivity)activity).getLeftFragment()).reloadCounts();
        }
	}
}
