/*
 * Turns app URIs into an Activity Intent, a configured Fragment instance or just a Fragment class,
 * choosing first by scheme and then by host. Hosts are compared case-insensitively with host names
 * held on the EyeGuideCFApp singleton. Each entry point first rejects any scheme other than the
 * app scheme, file, http or https, throwing a plain checked Exception through sneakyThrow. A URI
 * with no scheme throws a NullPointerException at that first comparison, and one with no host
 * throws at the first host comparison. In the branch chains the first matching host wins, so a
 * later branch testing an already tested host is never reached.
 */
package de.teldatix.android.eyeguidecf.util;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.zxing.client.android.CaptureFragment;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.activities.container.SearchActivity;
import de.teldatix.android.eyeguidecf.activities.container.SuggestionsActivity;
import de.teldatix.android.eyeguidecf.details.ExhibitorDetailsFragment;
import de.teldatix.android.eyeguidecf.details.PersonDetailsFragment;
import de.teldatix.android.eyeguidecf.details.ProductDetailsFragment;
import de.teldatix.android.eyeguidecf.details.TalkDetailsFragment;
import de.teldatix.android.eyeguidecf.details.PressInfoFragment;
import de.teldatix.android.eyeguidecf.details.BrandDetailsFragment;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment;
import de.teldatix.android.eyeguidecf.fragments.CalendarEventFragment;
import de.teldatix.android.eyeguidecf.fragments.FavoritesFragment;
import de.teldatix.android.eyeguidecf.fragments.FavoritesHomeFragment;
import de.teldatix.android.eyeguidecf.fragments.FavoritesHelpFragment;
import de.teldatix.android.eyeguidecf.fragments.HallPlanFragment;
import de.teldatix.android.eyeguidecf.fragments.HandshakeFragment;
import de.teldatix.android.eyeguidecf.fragments.ImageFragment;
import de.teldatix.android.eyeguidecf.fragments.NoteEditorFragment;
import de.teldatix.android.eyeguidecf.fragments.RssViewerFragment;
import de.teldatix.android.eyeguidecf.fragments.SearchFragment;
import de.teldatix.android.eyeguidecf.fragments.SuggestionsFragment;
import de.teldatix.android.eyeguidecf.fragments.SettingsFragment;
import de.teldatix.android.eyeguidecf.fragments.WebPageFragment;
import de.teldatix.android.eyeguidecf.ui.dialogs.FavSyncDialogFragment;
import de.teldatix.android.eyeguidecf.indexlist.BrowseListPage;
import de.teldatix.android.eyeguidecf.indexlist.CompanyListFragment;
import de.teldatix.android.eyeguidecf.indexlist.DateListFragment;
import de.teldatix.android.eyeguidecf.indexlist.ScheduleListPage;
import de.teldatix.android.eyeguidecf.indexlist.SimpleListFragment;
import de.teldatix.android.eyeguidecf.indexlist.SortableListFragment;
import de.teldatix.android.eyeguidecf.agenda.AgendaFragment;
import de.teldatix.android.eyeguidecf.agenda.TalkAgendaFragment;

import java.io.IOException;

/**
 * Maps app URIs to Intents, fragments or fragment classes. createFragment and getFragmentClass
 * share a host table, so a new host has to be added to both.
 */
public class UriRouter {

	/**
	 * Handles only two hosts. dbsearch opens a suggestions or search activity with ACTION_SEARCH,
	 * and uriHostCatStart opens EgcfFragmentActivity on ihome.html. Any other host throws, and
	 * both handled hosts get the original URI as the Intent's data.
	 */
	@Deprecated
	public static Intent createIntent(Context context, Uri uri) {
		String host = uri.getHost();
		Intent i = new Intent();

		String scheme = uri.getScheme();
		// The Exception is thrown undeclared, so a caller's catch of RuntimeException will not
		// stop it; only a catch of Exception or Throwable will.
		if (!scheme.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriScheme)
				&& !scheme.equalsIgnoreCase("file")
				&& !scheme.equalsIgnoreCase("http")
				&& !scheme.equalsIgnoreCase("https"))
			throw UriRouter.<RuntimeException>sneakyThrow(new Exception("Invalid Uri Scheme"));

		Class<?> activityClass;
		// SuggestionsActivity is chosen only when the app is initialized and the query parameter
		// is missing or empty. Before initialization, even an empty query goes to SearchActivity.
		if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostDbsearch)) {

			// Search
			if (EyeGuideCFApp.getInstance().initialized
					&& TextUtils.isEmpty(uri
							.getQueryParameter(EyeGuideCFApp.getInstance().uriParamQuery))) {
				AppLogger.logInfo("starting SuggestionsActivity");
				activityClass = SuggestionsActivity.class;
			} else {
				AppLogger.logInfo("starting SearchActivity");
				activityClass = SearchActivity.class;
			}
			i.setAction(Intent.ACTION_SEARCH);
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostCatStart)) {

			// CLEAR_TOP finishes any activities above an existing EgcfFragmentActivity instead of
			// stacking a new one on top.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activityClass = EgcfFragmentActivity.class;

			i.putExtra("uri", "ihome.html");
			i.putExtra("slideOut", "slideOut");
			// The uriHostCatStart name is both the key and the value of this extra; createFragment
			// puts the same pair into the fragment's arguments.
			i.putExtra(EyeGuideCFApp.getInstance().uriHostCatStart,
					EyeGuideCFApp.getInstance().uriHostCatStart);

		} else {
			throw UriRouter.<RuntimeException>sneakyThrow(new Exception("Unknown uri host"));
		}
		i.setClass(context, activityClass);
		i.setData(uri);
		return i;
	}

	/**
	 * Every fragment it returns carries a Bundle whose "uri" entry holds the full URI string, and
	 * some branches add keys of their own. It returns null when an app-scheme URI names a host no
	 * branch matches.
	 */
	public static Fragment createFragment(Uri uri) {
		Fragment fragment = null;

		String host = uri.getHost();
		String scheme = uri.getScheme();

		Bundle args = new Bundle();

		if (!scheme.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriScheme)
				&& !scheme.equalsIgnoreCase("file")
				&& !scheme.equalsIgnoreCase("http")
				&& !scheme.equalsIgnoreCase("https")) {
			throw UriRouter.<RuntimeException>sneakyThrow(new Exception("Invalid Uri Scheme"));
		}
		// The Bundle is filled before the fragment is chosen and attached only at the end. This
		// lets keys added inside branches, such as reload, decodeFormat and the uriHostCatStart
		// pair, land in the same arguments.
		args.putString("uri", uri.toString());

		if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostThemesCompanies)
				|| host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostThemesProducts)) {
			fragment = new BrowseListPage();
		} else if (host
				.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostCompanies)) {
			// companies and talks test the persistent id with != null, so an empty value such as
			// "?pid=" still selects the details fragment. info, brand and products use
			// TextUtils.isEmpty, so the same empty value selects their list fragment.
			if (uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamPersistentId) != null)
				fragment = new ExhibitorDetailsFragment();
			else
				fragment = new SortableListFragment();
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostTalks)) {
			if (uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamPersistentId) != null)
				fragment = new TalkDetailsFragment();
			else
				fragment = new ScheduleListPage();
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostHall)) {
			fragment = new HallPlanFragment();
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostInfo)) {
			if (TextUtils
					.isEmpty(uri
							.getQueryParameter(EyeGuideCFApp.getInstance().uriParamId)))
				fragment = new DateListFragment();
			else
				fragment = new PressInfoFragment();
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostBrand)) {
			if (TextUtils
					.isEmpty(uri
							.getQueryParameter(EyeGuideCFApp.getInstance().uriParamId)))
				fragment = new SimpleListFragment();
			else
				fragment = new BrandDetailsFragment();
		} else if (host
				.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostThemesTalks)) {
			fragment = new BrowseListPage();
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostProducts)) {
			if (TextUtils.isEmpty(uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamPersistentId)))
				fragment = new CompanyListFragment();
			else
				fragment = new ProductDetailsFragment();
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostPerson)) {
			fragment = new PersonDetailsFragment();
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostCalendar)){
			fragment = new CalendarEventFragment();
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostFavorites)) {
			// Favorites URIs of a type AppUtils recognises show the list; any other type shows the
			// help page.
			if (AppUtils.isKnownTypeUri(uri))
				fragment = new FavoritesFragment();
			else
				fragment = new FavoritesHelpFragment();
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostFavoritesSync)){
			fragment = FavSyncDialogFragment.newInstance();
		}
		else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostFavoritesHome)) {
			fragment = new FavoritesHomeFragment();
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostRssReader)) {
			fragment = new RssViewerFragment();
			// The reload flag is stored as the string "true", not as a boolean.
			args.putString("reload", "true");
			
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostOverview)) {
			fragment = new TalkAgendaFragment();

		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostDbsearch)) {

			// Search
					Intent i = new Intent();
					// Same decision as createIntent, but a SearchFragment with an empty query is
					// swapped for SuggestionsFragment below.
					if (EyeGuideCFApp.getInstance().initialized
							&& TextUtils.isEmpty(uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamQuery))) {
						AppLogger.logInfo("starting SuggestionsActivity");
						fragment = new SuggestionsFragment();
					} else {
						AppLogger.logInfo("starting SearchActivity");
						fragment = new SearchFragment();
						if (!TextUtils.isEmpty(uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamQuery)))
							i.putExtra(SearchManager.QUERY, uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamQuery));
						else
							fragment = new SuggestionsFragment();
						// Data is set on both outcomes of this else, including the swap to
						// SuggestionsFragment. The Intent built in the initialized-and-empty
						// branch carries no data.
						i.setData(uri);
					}
					i.setAction(Intent.ACTION_SEARCH);
					// The Intent reaches the fragment only through setIntent on BaseFragment
					// subclasses. It is separate from the arguments Bundle, which still receives
					// only "uri".
					if (fragment instanceof BaseFragment) {
						((BaseFragment) fragment).setIntent(i);
					}

		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostThemesCompanies)) {
			fragment = new WebPageFragment();
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostWebview)
				|| host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostAbstracts)) {
			fragment = new WebPageFragment();
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostNotes)) {
			fragment = new NoteEditorFragment();
		} else if (host
				.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostCatStart)) {
			args.putString(EyeGuideCFApp.getInstance().uriHostCatStart, EyeGuideCFApp.getInstance().uriHostCatStart);
			fragment = new WebPageFragment();
		} else if (host
				.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostHandshake)) {
			fragment = new HandshakeFragment();
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostDbscan)) {
			// Without a camera an IOException escapes undeclared, so a caller can catch it only as
			// Exception or Throwable; the compiler rejects a catch of IOException here.
			if (!CalendarUtils.hasCamera(EyeGuideCFApp.getInstance()
					.getApplicationContext())) {
				throw UriRouter.<RuntimeException>sneakyThrow(new IOException());
			}
			fragment = new CaptureFragment();
			args.putString("decodeFormat", "qrcode");
		} else if (host
				.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostImage)) {
			fragment = new ImageFragment();
		} else if (host
				.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostSettings)) {
			fragment = new SettingsFragment();
		}  else if (scheme.equalsIgnoreCase("file")
				|| scheme.equalsIgnoreCase("http")
				|| scheme.equalsIgnoreCase("https")) {
			// Reached only by file, http or https URIs whose host matched no branch above; such
			// URIs always fall back to a web page.
			fragment = new WebPageFragment();
		}

		if (fragment != null)
			fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Picks the fragment class without creating it or building arguments, using the same host
	 * checks as createFragment, so callers get neither the "uri" argument nor extras such as
	 * reload. For dbsearch it ignores the initialized flag, which still agrees with
	 * createFragment: an empty query ends in suggestions in both. The dbscan branch still checks
	 * for a camera and throws, as createFragment does.
	 */
	public static Class getFragmentClass(Uri uri) {

		Class fragmentClass = null;

		String host = uri.getHost();
		String scheme = uri.getScheme();

		if (!scheme.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriScheme)
				&& !scheme.equalsIgnoreCase("file")
				&& !scheme.equalsIgnoreCase("http")
				&& !scheme.equalsIgnoreCase("https"))
			throw UriRouter.<RuntimeException>sneakyThrow(new Exception("Invalid Uri Scheme"));
		if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostThemesCompanies)
				|| host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostThemesProducts)) {
			fragmentClass = BrowseListPage.class;
		} else if (host
				.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostCompanies)) {
			if (uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamPersistentId) != null)
				fragmentClass = ExhibitorDetailsFragment.class;
			else
				fragmentClass = SortableListFragment.class;
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostTalks)) {
			if (uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamPersistentId) != null)
				fragmentClass = TalkDetailsFragment.class;
			else
				fragmentClass = ScheduleListPage.class;
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostHall)) {
			fragmentClass = HallPlanFragment.class;
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostInfo)) {
			if (TextUtils
					.isEmpty(uri
							.getQueryParameter(EyeGuideCFApp.getInstance().uriParamId)))
				fragmentClass = DateListFragment.class;
			else
				fragmentClass = PressInfoFragment.class;
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostBrand)) {
			if (TextUtils
					.isEmpty(uri
							.getQueryParameter(EyeGuideCFApp.getInstance().uriParamId)))
				fragmentClass = SimpleListFragment.class;
			else
				fragmentClass = BrandDetailsFragment.class;
		} else if (host
				.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostThemesTalks)) {
			fragmentClass = BrowseListPage.class;
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostProducts)) {
			if (TextUtils.isEmpty(uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamPersistentId)))
				fragmentClass = CompanyListFragment.class;
			else
				fragmentClass = ProductDetailsFragment.class;
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostPerson)) {
			fragmentClass = PersonDetailsFragment.class;
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostFavorites)) {
			if (AppUtils.isKnownTypeUri(uri))
				fragmentClass = FavoritesFragment.class;
			else
				fragmentClass = FavoritesHelpFragment.class;
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostFavoritesSync)){
			fragmentClass = FavSyncDialogFragment.class;
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostFavoritesHome)) {
			fragmentClass = FavoritesHomeFragment.class;
		}
		else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostCalendar)){
			fragmentClass = CalendarEventFragment.class;
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostRssReader)) {
			fragmentClass = RssViewerFragment.class;
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostOverview)) {
			fragmentClass = TalkAgendaFragment.class;
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostDbsearch)) {
			// Same decision as the dbsearch branch of createFragment: suggestions without a query.
			fragmentClass = TextUtils.isEmpty(uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamQuery)) ? SuggestionsFragment.class
					: SearchFragment.class;
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostThemesCompanies)) {
			fragmentClass = WebPageFragment.class;
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostWebview)
				|| host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostAbstracts)) {
			fragmentClass = WebPageFragment.class;
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostNotes)) {
			fragmentClass = NoteEditorFragment.class;
		} else if (host
				.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostCatStart)) {
			fragmentClass = WebPageFragment.class;
		} else if (host
				.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostHandshake)) {
			fragmentClass = HandshakeFragment.class;
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostDbscan)) {
			if (!CalendarUtils.hasCamera(EyeGuideCFApp.getInstance()
					.getApplicationContext())) {
				throw UriRouter.<RuntimeException>sneakyThrow(new IOException());
			}
			fragmentClass = CaptureFragment.class;
		} else if (host
				.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostImage)) {
			fragmentClass = ImageFragment.class;
		} else if (host
				.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostSettings)) {
			fragmentClass = SettingsFragment.class;
		}  else if (scheme.equalsIgnoreCase("file")
				|| scheme.equalsIgnoreCase("http")
				|| scheme.equalsIgnoreCase("https")) {
			fragmentClass = WebPageFragment.class;
		}
		return fragmentClass;
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
