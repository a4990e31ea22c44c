package de.teldatix.android.eyeguidecf.util;

import android.net.Uri;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.data.model.ControllerInfo;
import de.teldatix.android.eyeguidecf.AppLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Utility class for building the {@link Uri}s used to navigate inside the app.
 */
public final class IntentFactory {

	public static Uri buildUri(final String scheme, final String authority, String[] parameters,
			final String [] vals) {
		// Stays null, and is returned as null, when both arrays are given but their lengths
		// differ.
		Uri intentUri = null;

		// number of parameters must match number of values
		if ((parameters == null) || (vals == null)
				|| (parameters.length == vals.length)) {

			StringBuilder build = new StringBuilder();
			build.append(scheme);
			build.append("://");
			build.append(authority);
			if (parameters != null && vals != null) {
				build.append("?");
				for (int i = 0; i < parameters.length; i++) {
					// TextUtils.isEmpty counts null as empty, so callers can pass null for
					// optional values such as a missing banner id, and that pair is left out.
					if (!TextUtils.isEmpty(parameters[i]) && !TextUtils.isEmpty(vals[i])) {
						build.append(parameters[i]);
						build.append("=");
						// Only the value goes through Uri.encode; names, scheme and authority are
						// inserted exactly as given.
						build.append(Uri.encode(vals[i]));
						if (i != parameters.length - 1) {
							build.append("&");
						}
					}
				}
			}
			intentUri = Uri.parse(build.toString());
		}
		return intentUri;
	}
	
	/**
	 * The title and highlight pairs drop out when empty, so one method serves both plain and
	 * highlighted abstract links.
	 */
	public static Uri abstractUri(String abstractId, String abstractTitle, String highlightword) {
		return buildUri(EyeGuideCFApp.getInstance().uriScheme,
				EyeGuideCFApp.getInstance().uriHostAbstracts, new String[] {
						EyeGuideCFApp.getInstance().uriParamPath,
						EyeGuideCFApp.getInstance().uriParamTitle,
						EyeGuideCFApp.getInstance().uriParamWordHighlight}, new String[] {
								abstractId, abstractTitle, highlightword});
	}
	
	public static Uri dbscanUri() {
		return schemeUri(EyeGuideCFApp.getInstance().uriScheme,
				EyeGuideCFApp.getInstance().uriHostDbscan);
	}

	public static Uri settingsUri() {
		return schemeUri(EyeGuideCFApp.getInstance().uriScheme,
				EyeGuideCFApp.getInstance().uriHostSettings);
	}

	/**
	 * Uses the literal host "tag" rather than a host taken from the app configuration.
	 */
	public static Uri tagUri() {
		return schemeUri(EyeGuideCFApp.getInstance().uriScheme, "tag");
	}

	public static Uri imageUri() {
		return schemeUri(EyeGuideCFApp.getInstance().uriScheme,
				EyeGuideCFApp.getInstance().uriHostImage);
	}

	/**
	 * Adds the no-splash flag only when the key is absent, so calling this twice leaves a single
	 * entry; a null Uri comes back as null.
	 */
	public static Uri withNoSplash(Uri intent) {
		if (intent != null
				&& intent.getQueryParameter(EyeGuideCFApp.getInstance().uriParamNoSplash) == null) {
			return intent.buildUpon()
					.appendQueryParameter(
							EyeGuideCFApp.getInstance().uriParamNoSplash,
							"true").build();
		} else {
			return intent;
		}
	}
	
	/**
	 * Returns the file uri of the home page.
	 * 
	 * @param controllerInfo
	 * @return Uri
	 */
	public static Uri homeUri(final ControllerInfo controllerInfo) {
		return buildUri("file", 
				FileStorage.INSTANCE.getWebFilePath("ihome.html"),
						new String[] {EyeGuideCFApp.getInstance().uriParamIsIndex,
						EyeGuideCFApp.getInstance().uriParamBannerId,
						EyeGuideCFApp.getInstance().uriParamBannerDest,
						EyeGuideCFApp.getInstance().uriParamBgImage, EyeGuideCFApp.getInstance().uriParamBookmarkDisabled},
				new String[] { "true", controllerInfo.getBannerId(),
						controllerInfo.getBannerDest(),
						controllerInfo.getBgImage(), "1" });
	}

	/**
	 * Returns the file uri of the index page.
	 * 
	 * @param controllerInfo
	 * @return Uri
	 */
	public static Uri indexUri(final ControllerInfo controllerInfo) {
		// Same parameters as homeUri, but pointing at index.html.
		return buildUri("file", 
				FileStorage.INSTANCE.getWebFilePath("index.html"),
						new String[] {EyeGuideCFApp.getInstance().uriParamIsIndex,
						EyeGuideCFApp.getInstance().uriParamBannerId,
						EyeGuideCFApp.getInstance().uriParamBannerDest,
						EyeGuideCFApp.getInstance().uriParamBgImage, EyeGuideCFApp.getInstance().uriParamBookmarkDisabled},
				new String[] { "true", controllerInfo.getBannerId(),
						controllerInfo.getBannerDest(),
						controllerInfo.getBgImage(), "1" });
	}

	/**
	 * Returns the favorites home uri with the given extra parameter.
	 * @param key
	 * @param value
	 * @return Uri
	 */
	public static Uri favoritesHomeUri(String key, String value) {
		// The caller's key comes first; if the key or value is empty, only the index and bookmark
		// flags remain.
		return buildUri(EyeGuideCFApp.getInstance().uriScheme, 
				EyeGuideCFApp.getInstance().uriHostFavoritesHome, new String[] {key, EyeGuideCFApp.getInstance().uriParamIsIndex,
						EyeGuideCFApp.getInstance().uriParamBookmarkDisabled},
				new String[] { value, "true", "1" });
	}

	/**
	 * Returns the file uri of the quicklinks page.
	 * 
	 * @param controllerInfo
	 * @return Uri
	 */
	public static Uri quicklinksUri(final ControllerInfo controllerInfo) {
		// Same parameters as homeUri, but pointing at quicklinks.html.
		return buildUri("file", FileStorage.INSTANCE.getWebFilePath("quicklinks.html"),
						new String[] {EyeGuideCFApp.getInstance().uriParamIsIndex,
						EyeGuideCFApp.getInstance().uriParamBannerId,
						EyeGuideCFApp.getInstance().uriParamBannerDest,
						EyeGuideCFApp.getInstance().uriParamBgImage, EyeGuideCFApp.getInstance().uriParamBookmarkDisabled},
				new String[] { "true", controllerInfo.getBannerId(),
						controllerInfo.getBannerDest(),
						controllerInfo.getBgImage(), "1" });
	}
	
	public static Uri companyUri(String companyId) {
		// Companies are addressed by the persistent-id parameter, like products and talks.
		return singleParamUri(EyeGuideCFApp.getInstance().uriScheme, EyeGuideCFApp.getInstance().uriHostCompanies, EyeGuideCFApp.getInstance()
				.uriParamPersistentId, companyId);
	}
	
	public static Uri companyWordUri(String companyId, String word) {
		return buildUri(EyeGuideCFApp.getInstance().uriScheme,
				EyeGuideCFApp.getInstance().uriHostCompanies, new String[] {
						EyeGuideCFApp.getInstance().uriParamPersistentId,
						EyeGuideCFApp.getInstance().uriParamWordHighlight}, new String[] {
								companyId, word});
	}
	
	/**
	 * Brands use the plain id parameter rather than the persistent id that companies and products
	 * use.
	 */
	public static Uri brandWordUri(String brandId, String word) {
		return buildUri(EyeGuideCFApp.getInstance().uriScheme,
				EyeGuideCFApp.getInstance().uriHostBrand, new String[] {
						EyeGuideCFApp.getInstance().uriParamId,
						EyeGuideCFApp.getInstance().uriParamWordHighlight}, new String[] {
								brandId, word});
	}
	
	public static Uri productWordUri(String productId, String word) {
		return buildUri(EyeGuideCFApp.getInstance().uriScheme,
				EyeGuideCFApp.getInstance().uriHostProducts, new String[] {
						EyeGuideCFApp.getInstance().uriParamPersistentId,
						EyeGuideCFApp.getInstance().uriParamWordHighlight}, new String[] {
								productId, word});
	}
	
	public static Uri themeCompanyUri(String themeId) {
		return singleParamUri(EyeGuideCFApp.getInstance().uriScheme, EyeGuideCFApp.getInstance().uriHostThemesCompanies, EyeGuideCFApp.getInstance()
				.uriParamPersistentId, themeId);
	}
	
	public static Uri brandUri(String brandId) {
		return singleParamUri(EyeGuideCFApp.getInstance().uriScheme, EyeGuideCFApp.getInstance().uriHostBrand, EyeGuideCFApp.getInstance()
				.uriParamId, brandId);
	}
	
	
	/**
	 * Info pages also use the plain id parameter.
	 */
	public static Uri infoUri(String infoId) {
		return singleParamUri(EyeGuideCFApp.getInstance().uriScheme, EyeGuideCFApp.getInstance().uriHostInfo, EyeGuideCFApp.getInstance()
				.uriParamId, infoId);
	}
	
	public static Uri infoWordUri(String infoId, String highlightWord) {
		return buildUri(EyeGuideCFApp.getInstance().uriScheme,
				EyeGuideCFApp.getInstance().uriHostInfo, new String[] {
						EyeGuideCFApp.getInstance().uriParamId,
						EyeGuideCFApp.getInstance().uriParamWordHighlight}, new String[] {
								infoId, highlightWord});
	}
	
	public static Uri talkWordUri(String talkId, String highlightWord) {
		return buildUri(EyeGuideCFApp.getInstance().uriScheme,
				EyeGuideCFApp.getInstance().uriHostTalks, new String[] {
						EyeGuideCFApp.getInstance().uriParamPersistentId,
						EyeGuideCFApp.getInstance().uriParamWordHighlight}, new String[] {
								talkId, highlightWord});
	}
	
	public static Uri talkUri(String talkId) {
		return singleParamUri(EyeGuideCFApp.getInstance().uriScheme, EyeGuideCFApp.getInstance().uriHostTalks, EyeGuideCFApp.getInstance()
				.uriParamPersistentId, talkId);
	}
	
	/**
	 * The filter argument travels under the at-stand parameter, and an empty filter drops that
	 * pair.
	 */
	public static Uri talkAtStandUri(String filter, String title) {
		return buildUri(EyeGuideCFApp.getInstance().uriScheme,
				EyeGuideCFApp.getInstance().uriHostTalks, new String[] {
						EyeGuideCFApp.getInstance().uriParamAtStand,
						EyeGuideCFApp.getInstance().uriParamTitle}, new String[] {
								filter, title});
	}

	/**
	 * The encoding key is the literal "encoding", not a configured parameter name.
	 */
	public static Uri webviewUri(String htmlPage, String encoding, String title) {
		return buildUri(EyeGuideCFApp.getInstance().uriScheme,
				EyeGuideCFApp.getInstance().uriHostWebview, new String[] {
						EyeGuideCFApp.getInstance().uriParamWebviewContent,
						"encoding",
						EyeGuideCFApp.getInstance().uriParamTitle}, new String[] {
								htmlPage, encoding, title});
	}
	
	/**
	 * The whole HTML content is placed in the query, percent-encoded by buildUri.
	 */
	public static Uri webviewHtmlUri(final String htmlContent, final String title) {
		return buildUri(EyeGuideCFApp.getInstance().uriScheme,
				EyeGuideCFApp.getInstance().uriHostWebview, new String[] {
						EyeGuideCFApp.getInstance().uriParamTitle, EyeGuideCFApp.getInstance().uriParamHtmlPage}, new String[] {
								title, htmlContent});
	}
	
	public static Uri eventUri(String eventTitle, String eventUri, String instanceId) {
		// Tracking runs before the Uri is built. Any exception from it is logged and swallowed, so
		// a tracking failure never prevents navigation.
		try {
			Analytics.getInstance().trackEvent(eventTitle, instanceId);
		} catch (Exception e) {
			AppLogger.logException(e);
		}
		// The eventUri argument serves as the host; values are paired with names by position.
		return buildUri(EyeGuideCFApp.getInstance().uriScheme,
				eventUri, new String[] {
						EyeGuideCFApp.getInstance().uriParamTitle,
						EyeGuideCFApp.getInstance().uriParamPersistentId}, new String[] {
								instanceId, eventTitle});
	}
	
	public static Uri contentUri(final String contentId) {
		return singleParamUri(EyeGuideCFApp.getInstance().uriScheme,
				EyeGuideCFApp.getInstance().uriHostContent,
				EyeGuideCFApp.getInstance().uriParamContentId, contentId);
	}
	
	/**
	 * Removes the splash, tracking and list state parameters from the given uri.
	 */
	public static String stripTracking(final String gotoData) {
		// Throws through queryKeys when the parsed string is an opaque Uri such as "mailto:x".
		Uri intent = Uri.parse(gotoData);
		Set<String> queryKeys = queryKeys(intent);
		Uri.Builder build = intent.buildUpon();
		// Empties the query so that only the kept keys are appended again, in their original
		// order.
		build.query("");
		// getQueryParameter returns the first value of a key, so a key that appears twice keeps
		// only its first value. The value is decoded here and re-encoded by appendQueryParameter.
		for (String key : queryKeys) {
			if (!key.equals(EyeGuideCFApp.getInstance().uriParamNoSplash)
					&& !key.equals(EyeGuideCFApp.getInstance().uriParamNoTracking)
					&& !key.equals(EyeGuideCFApp.getInstance()
							.listStateKey)) {
				build.appendQueryParameter(key, intent.getQueryParameter(key));
			}
		}
		return build.build().toString();
	}

	/**
	 * Returns the decoded names of all query parameters, in order of appearance.
	 */
	private static Set<String> queryKeys(final Uri intent) {
		// Opaque Uris have no query to split, so they are rejected outright.
		if (intent.isOpaque()) {
			throw new UnsupportedOperationException(
					"This isn't a hierarchical URI.");
		}

		// Uses the still-encoded query, so an '&' or '=' inside a value cannot be mistaken for a
		// separator.
		String query = intent.getEncodedQuery();
		if (query == null) {
			return Collections.emptySet();
		}

		// LinkedHashSet keeps first-appearance order and folds repeated names into one.
		Set<String> names = new LinkedHashSet<String>();
		int start = 0;
		do {
			int next = query.indexOf('&', start);
			int end = (next == -1) ? query.length() : next;

			int separator = query.indexOf('=', start);
			// An '=' that is missing or belongs to a later pair means the whole segment is the
			// name. For "a=1&b&c=3", the segments give a, b and c.
			if (separator > end || separator == -1) {
				separator = end;
			}

			String name = query.substring(start, separator);
			// Each name is decoded after splitting, so an encoded '&' or '=' inside it stays part
			// of the name.
			names.add(Uri.decode(name));

			// Move start to the next parameter.
			start = end + 1;
		} while (start < query.length());

		// A trailing "&", as in "a=1&", moves start to the end of the string and ends the loop
		// without adding an empty name.
		return Collections.unmodifiableSet(names);

	}

	public static Uri hallUri(String hallId, String standId, String standTitle,
			String standLocation) {
		return buildUri(EyeGuideCFApp.getInstance().uriScheme, EyeGuideCFApp.getInstance().uriHostHall, new String[] {
				EyeGuideCFApp.getInstance().uriParamId, EyeGuideCFApp.getInstance().uriParamStandId,
				EyeGuideCFApp.getInstance().uriParamTitle,
				EyeGuideCFApp.getInstance().uriParamLocationStand }, new String[] {
						hallId, standId, standTitle, standLocation });
	}

	public static Uri hallStandUri(String hallId, String standId) {
		return buildUri(EyeGuideCFApp.getInstance().uriScheme, EyeGuideCFApp.getInstance().uriHostHall, new String[] {
			EyeGuideCFApp.getInstance().uriParamId, EyeGuideCFApp.getInstance().uriParamStandId }, new String[] {
				hallId, standId });
	}

	/**
	 * The y coordinate travels under the map-element parameter and the type under the toilet-type
	 * parameter.
	 */
	public static Uri hallToiletUri(String hallId, String yCoord, String type) {
		return buildUri(EyeGuideCFApp.getInstance().uriScheme,
				EyeGuideCFApp.getInstance().uriHostHall, new String[] {
						EyeGuideCFApp.getInstance().uriParamId, 
						EyeGuideCFApp.getInstance().uriParamMapElement, EyeGuideCFApp.getInstance().uriParamToiletType}, new String[] {
						hallId, yCoord, type});
	}
	
	public static Uri hallThemeUri(String hallId, String themeTitle, String themeId) {
		return buildUri(EyeGuideCFApp.getInstance().uriScheme,
				EyeGuideCFApp.getInstance().uriHostHall, new String[] {
						EyeGuideCFApp.getInstance().uriParamId, 
						EyeGuideCFApp.getInstance().uriParamTitle,
						EyeGuideCFApp.getInstance().uriParamThemeId}, new String[] {
						hallId, themeTitle, themeId});
	}

	public static Uri notesUri(String id, String type) {
		return buildUri(EyeGuideCFApp.getInstance().uriScheme,
				EyeGuideCFApp.getInstance().uriHostNotes, new String[] {
						EyeGuideCFApp.getInstance().uriParamId,
						EyeGuideCFApp.getInstance().uriParamEntityType}, new String[] {
						id, type });
	}

	/**
	 * The title parameter always carries the localized products label from the app resources,
	 * while the title argument goes under the literal "favorites" key.
	 */
	public static Uri favoritesProductUri(String companyId, String title) {
		return buildUri(EyeGuideCFApp.getInstance().uriScheme,
				EyeGuideCFApp.getInstance().uriHostProducts, new String[] {
						EyeGuideCFApp.getInstance().uriParamCompanyId,
						"favorites",
						EyeGuideCFApp.getInstance().uriParamTitle}, new String[] {
								companyId, title, EyeGuideCFApp.getInstance().getString(R.string.products_text)});
	}

	public static Uri productUri(String productId) {
		return buildUri(EyeGuideCFApp.getInstance().uriScheme,
				EyeGuideCFApp.getInstance().uriHostProducts, new String[] {
						EyeGuideCFApp.getInstance().uriParamPersistentId}, new String[] {
						productId});
	}

	public static Uri personUri(String speakerId) {
		return singleParamUri(EyeGuideCFApp.getInstance().uriScheme, EyeGuideCFApp.getInstance().uriHostPerson,
				EyeGuideCFApp.getInstance().uriParamPersistentId, speakerId);
	}

	public static Uri htmlUri(String htmlId) {
		return singleParamUri(EyeGuideCFApp.getInstance().uriScheme, EyeGuideCFApp.getInstance().uriHostWebview,
				EyeGuideCFApp.getInstance().uriParamHtmlPage, htmlId);
	}

	/**
	 * Joins the scheme and host without any encoding.
	 */
	public static Uri schemeUri(String scheme, String host) {
		return Uri.parse(scheme + "://" + host);
	}
	
	/**
	 * Accepts "true" in any case, or exactly "1". For example, "TRUE" gives true, while "yes",
	 * null and "" give false.
	 */
	public static boolean isTrue(String value) {
		if (!TextUtils.isEmpty(value) && (value.equalsIgnoreCase("true") || value.equals("1")))
			return true;
		else
			return false;
	}
	
	/**
	 * When the key or value is empty, buildUri still adds the "?" but no pair.
	 */
	public static Uri singleParamUri(String uriScheme, String host, String key, String value) {
		return buildUri(uriScheme, host, new String[] {key}, new String[] {value});
	}
	
	/**
	 * Lets the caller choose the host while keeping the persistent-id parameter.
	 */
	public static Uri persistentIdUri(String persistentId, String host) {
		return singleParamUri(EyeGuideCFApp.getInstance().uriScheme, host,
				EyeGuideCFApp.getInstance().uriParamPersistentId, persistentId);
	}

	/** A theme of the given list host, with the title for its page. */
	public static Uri themeUri(String themeId, String host, String title) {
		return buildUri(EyeGuideCFApp.getInstance().uriScheme, host, new String[] {
				EyeGuideCFApp.getInstance().uriParamPersistentId, EyeGuideCFApp.getInstance().uriParamTitle },
				new String[] { themeId, title });
	}

	/** The page a bookmark points at, from its stored URL-encoded address and title. */
	public static Uri bookmarkUri(String encodedUrl, String encodedTitle) {
		try {
			// URLDecoder turns '+' into a space and throws IllegalArgumentException on a malformed
			// % escape; that exception propagates to the caller. The decoded title is re-encoded
			// by appendQueryParameter.
			return Uri.parse(URLDecoder.decode(encodedUrl, "UTF-8")).buildUpon()
					.appendQueryParameter(EyeGuideCFApp.getInstance().uriParamTitle, URLDecoder.decode(encodedTitle, "UTF-8"))
					.build();
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this only converts the checked exception into an
			// unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
