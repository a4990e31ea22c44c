/*
 * Builds a sectioned, searchable list of themes and of the companies, talks or products filed
 * under them, chosen by the URI host that readArguments reads. queryCursor runs the database
 * queries, records the theme, talk and company counts, and stores the per-section cursors and
 * separator titles. onPreloadSuccess then picks the adapter from those counts, and updateMenu sets
 * the sort items from them, so both rely on an earlier queryCursor. The sortByName and sortByHall
 * flags steer both the queries and the menu; onMenuItemSelected flips them, saves the choice and
 * starts a PreloadTask to query again. onResume and onHide add and remove the theme's banner page
 * through the listener.
 */
package de.teldatix.android.eyeguidecf.indexlist;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.adapter.CompanyCursorAdapter;
import de.teldatix.android.eyeguidecf.adapter.SectionedCursorAdapter;
import de.teldatix.android.eyeguidecf.adapter.SortMode;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.data.model.Company;
import de.teldatix.android.eyeguidecf.data.model.EntityKey;
import de.teldatix.android.eyeguidecf.data.model.Section;
import de.teldatix.android.eyeguidecf.data.model.Talk;
import de.teldatix.android.eyeguidecf.data.model.Product;
import de.teldatix.android.eyeguidecf.data.model.UniqueItem;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.fragments.PreloadTask;
import de.teldatix.android.eyeguidecf.util.Analytics;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

/**
 * Shows themes together with their companies, talks or products depending on
 * the host of the URI provided as argument to this fragment. Without a
 * persistent id parameter only the top-level themes are listed; with one, the
 * sub-themes and the entries assigned to that theme are listed.
 */
public class BrowseListPage extends IndexableListFragment {

	/**
	 * URI host, compared in queryCursor with the app's themes-companies, themes-talks and
	 * themes-products hosts; a host matching none of them adds no sections when a theme id is
	 * present.
	 */
	private String listType;

	/**
	 * Persistent id query parameter; null or empty selects the top-level theme list in
	 * queryCursor.
	 */
	private String themeId;

	/**
	 * Section resolved from themeId in readArguments; it stays null when there is no id or no
	 * theme matches it.
	 */
	private Section theme;

	/**
	 * Created lazily in updateMenu and reused, so enabling and disabling it always acts on the
	 * same item shown by the listener.
	 */
	private UniqueItem sortNameItem;

	private UniqueItem sortHallItem;


	private boolean firstLoad = true;

	/**
	 * Set to true in queryCursor when neither talks nor companies were counted; no method here
	 * sets it back to false.
	 */
	private boolean noResults = false;

	/**
	 * Set when the arguments carry a content id or when the theme's splash page is opened.
	 */
	private boolean hasDetailUrl;

	/**
	 * Counts from the last queryCursor. Each is assigned only in the branch for its list type, so
	 * a companies list leaves talkCount at its previous value.
	 */
	private long talkCount = 0;

	private long themeCount = 0;

	private long hallCount = 0;

	private long productCount = 0;

	/**
	 * Registers the theme's banner as a page with the listener. pageRequest is built only once, so
	 * a later resume adds nothing, even after onHide has removed the page; without a theme nothing
	 * is added.
	 */
	private void addExhibitorEntry() {
		if (pageRequest == null) {
			if (theme != null)
				pageRequest = new EntityKey(Integer.toString(theme
						.getBannerId()), theme.getBannerUrl(), instanceId,
						true);
			if (pageRequest != null)
				listener.addPage(pageRequest);
		}
	}

	/**
	 * Disables both sort items and pushes them to the listener so a hidden page offers no sort
	 * options, then withdraws the banner page.
	 */
	@Override
	protected void onHide() {
		super.onHide();

		if (sortNameItem != null) {
			sortNameItem.setEnabled(false);
			listener.showItem(sortNameItem);
		}
		if (sortHallItem != null) {
			sortHallItem.setEnabled(false);
			listener.showItem(sortHallItem);
		}
		if (pageRequest != null)
			listener.removePage(pageRequest);
	}

	/**
	 * Picks the adapter and its sort column from the counts set by queryCursor. For example,
	 * themeCount 0, talkCount 5 and hallCount 0 gives a talks-only list ordered by BEGINN in time
	 * mode; a companies-only list uses S_ORDER for name sort or SO_HALLE with hall mode.
	 */
	@Override
	protected void onPreloadSuccess() {
		// An empty cursor array means no section matched, so the list and the search field are
		// hidden.
		if (cursors.length > 0) {
			if (this.themeCount == 0 && this.talkCount > 0
					&& this.hallCount == 0) {
				adapter = new CompanyCursorAdapter(getActivity(), cursors,
						separatorTitles, "BEGINN");
				((SectionedCursorAdapter) adapter)
						.setSortMode(SortMode.SORT_TIME);
			} else if (this.themeCount == 0 && this.talkCount == 0
					&& this.hallCount > 0) {
				// Companies only show
				if (this.sortByName) {
					adapter = new CompanyCursorAdapter(getActivity(), cursors,
							separatorTitles, "S_ORDER");
				} else if (this.sortByHall) {
					adapter = new CompanyCursorAdapter(getActivity(), cursors,
							separatorTitles, "SO_HALLE");
					((SectionedCursorAdapter) adapter)
							.setSortMode(SortMode.SORT_HALL);
				}
			} else {
				adapter = new CompanyCursorAdapter(getActivity(), cursors,
						separatorTitles, "S_ORDER");
			}

			// The search field is dropped when the page holds nothing but sub-themes.
			if (this.themeCount > 0 && this.talkCount == 0
					&& this.hallCount == 0) {
				searchField.setVisibility(View.GONE);
			}
		} else {
			listView.setVisibility(View.GONE);
			searchField.setVisibility(View.GONE);
		}

		if (theme != null && theme.hasHeaderPage()) {
		}
	}

	/**
	 * Reads the host and theme id from the URI and resolves the theme. A non-empty contentId marks
	 * a detail page. A theme with a splash id, unless noHeader is set, replaces contentId and is
	 * opened at once through the listener.
	 */
	@Override
	protected void readArguments() {
		if (uri != null) {
			listType = uri.getHost();
			themeId = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamPersistentId);
		} else {
			themeId = null;
		}

		if (!TextUtils.isEmpty(contentId)) {
			hasDetailUrl = true;
			firstLoad = false;
		}

		if (themeId != null) {
			theme = ContentDatabaseManager.INSTANCE.getThemeByPersistentId(themeId);

			if (theme != null) {
				// A name-only theme forces name sort, whatever sort flags were set before.
				if (theme.isNameSortOnly()) {
					sortByName = true;
					sortByHall = false;
				}

				if (theme.getSplashId() != null && !noHeader) {
					contentId = theme.getSplashId();
					hasDetailUrl = true;
					firstLoad = false;
					listener.openUrl(contentId, tracked);
				}

				if (noFooter) {
					// Tracking errors are only logged, so a failure here does not stop argument
					// reading.
					try {
						Analytics.getInstance().trackTheme(themeId, theme.getName());
					} catch (Exception e) {
						AppLogger.logException(e);
					}
				}
			}
		}
	}

	@Override
	protected boolean usesIndexBar() {
		return true;
	}

	/**
	 * Creates the two sort items on first use. Among company-only lists, the active order's item
	 * is disabled and the other enabled, so the menu offers only the switch. For example, with
	 * sortByName true the hall item is the one the user can pick.
	 */
	@Override
	protected void updateMenu() {

		if (sortNameItem == null) {
			sortNameItem = new UniqueItem(R.id.default_menu_sort_name, true,
					instanceId, "sortName");
		}
		if (sortHallItem == null) {
			sortHallItem = new UniqueItem(R.id.default_menu_sort_hall, true,
					instanceId, "sortHall");
		}

		// Sort choices are offered only for a company-only list that has more than minEntries
		// rows. This reads theme, which is set only when a persistent id resolved to a theme.
		if (hallCount > minEntries && themeCount == 0 && talkCount == 0
				&& !theme.isNameSortOnly()) {
			// Companies only show
			if (sortByName) {
				sortNameItem.setEnabled(false);
				sortHallItem.setEnabled(true);
			} else if (sortByHall) {
				sortNameItem.setEnabled(true);
				sortHallItem.setEnabled(false);
			}
		} else {
			sortNameItem.setEnabled(false);
			sortHallItem.setEnabled(false);
		}

		// Both items go to the listener even when disabled, so it always receives the current
		// state.
		listener.showItem(sortNameItem);
		listener.showItem(sortHallItem);
	}

	/**
	 * Without a theme id, returns one cursor of root themes (parent "-1") for the list type. With
	 * an id, collects one cursor and one title per section, then merges them into a single cursor
	 * with a separator row before each section.
	 */
	@Override
	protected Cursor queryCursor(String filter) {

		// Stays null when no section has entries; clicks are then disabled.
		MergeCursor bigCursor = null;
		clickDisabled = false;

		if (TextUtils.isEmpty(themeId)) {
			// if no filter is specified, show all base themes (parent is -1)
			if (listType.equals(EyeGuideCFApp.getInstance().uriHostThemesCompanies)) {
				cursors = new Cursor[] { ContentDatabaseManager.INSTANCE.getSubThemes("-1",
                        filter, Company.class) };
			} else if (listType.equals(EyeGuideCFApp.getInstance().uriHostThemesTalks)) {
				cursors = new Cursor[] { ContentDatabaseManager.INSTANCE.getSubThemes("-1",
                        filter, Talk.class) };
			} else if (listType.equals(EyeGuideCFApp.getInstance().uriHostThemesProducts)) {
				cursors = new Cursor[] { ContentDatabaseManager.INSTANCE.getSubThemes("-1",
                        filter, Product.class) };
			}
			separatorTitles = new String[] { getString(R.string.themes_text), };
			bigCursor = new MergeCursor(cursors);

		} else {
			// This local list shadows the cursors field and is copied into it after all sections
			// are collected.
			ArrayList<Cursor> cursors = new ArrayList<Cursor>();
			ArrayList<String> titles = new ArrayList<String>();

			// fill in cursors and titles
			if (listType.equals(EyeGuideCFApp.getInstance().uriHostThemesCompanies)) {		
				// show filtered sub-themes
                themeCount = ContentDatabaseManager.INSTANCE.countThemes(themeId,
                        filter, Company.class);
				// Sub-themes are added first so their section comes before the entries.
				if (themeCount > 0) {
					cursors.add(ContentDatabaseManager.INSTANCE
							.getThemesByParentPersistentId(themeId, filter,
                                    Company.class));
					titles.add(getString(R.string.themes_text));
				}

                hallCount = ContentDatabaseManager.INSTANCE.
                        countCompaniesByTheme(themeId, filter);
				if (hallCount > 0) {
					// show filtered companies
					if (sortByName) {
						// With no sub-themes, name sort gives one section per index letter;
						// letters "A" and "B" yield two cursors titled A and B. These queries use
						// the theme's title, not its id, so theme must have resolved.
						if (themeCount == 0) {

							Iterator<String> indexNames = Arrays.asList(ContentDatabaseManager.INSTANCE
									.getLetterIndexByTheme(theme.getTitle(), filter))
									.iterator();

							while (indexNames.hasNext()) {
								String indexLetter = indexNames.next();
								cursors.add(ContentDatabaseManager.INSTANCE
										.getCompaniesByLetterAndSearch(theme.getTitle(),
												indexLetter, filter));
								titles.add(indexLetter);
							}
						} else {
							// show filtered companies
							cursors.add(ContentDatabaseManager.INSTANCE
									.getCompaniesByTheme(themeId, filter));
							titles.add(getString(R.string.companies_text));
						}

					} else if (sortByHall) {
						// Because themeCount is 0 here, titles holds no theme entry yet, so
						// walking it visits only the hall names and adds one cursor per hall in
						// the same order, keeping titles[i] paired with cursors[i].
						if (themeCount == 0) {
							Cursor noBoothCursor = ContentDatabaseManager.INSTANCE
									.getCompaniesWithoutStandByTheme(
											theme.getTitle(), filter);

							titles.addAll(ContentDatabaseManager.INSTANCE
									.getHallsByTheme(themeId, filter));

							Iterator<String> indexNames = titles.iterator();
							while (indexNames.hasNext()) {
								String booth = indexNames.next();
								cursors.add(ContentDatabaseManager.INSTANCE
										.getCompaniesByHallAndTheme(booth,
												themeId, filter));
							}

							// The no-booth section is inserted at index 0 of both lists, which
							// keeps them aligned; an empty one is closed instead.
							if (noBoothCursor.getCount() > 0) {
								titles.add(0,
										getString(R.string.separator_no_booth));
								cursors.add(0, noBoothCursor);
							} else
								noBoothCursor.close();

						} else {
							// show filtered companies
							cursors.add(ContentDatabaseManager.INSTANCE
									.getCompaniesByThemeAndStand(themeId,
											filter));
							titles.add(getString(R.string.companies_text));
						}
					}
				}
			} else if (listType.equals(EyeGuideCFApp.getInstance().uriHostThemesTalks)) {
				// query themes
                themeCount = ContentDatabaseManager.INSTANCE.countThemes(themeId,
                        filter, Talk.class);
				if (themeCount > 0) {
					cursors.add(ContentDatabaseManager.INSTANCE
							.getThemesByParentPersistentId(themeId, filter,
                                    Talk.class));
					titles.add(getString(R.string.themes_text));
				}

				// query talks
				talkCount = ContentDatabaseManager.INSTANCE
						.countTalksByTheme(themeId, filter);
				// When there are sub-themes, all talks form one section; otherwise they are split
				// into one section per talk day.
				if (talkCount > 0 && themeCount > 0) {
					// show all talks as one category
					cursors.add(ContentDatabaseManager.INSTANCE.getTalksByTheme(
							themeId, filter, null));
					titles.add(getString(R.string.talks_text));
				} else if (talkCount > 0 && themeCount == 0) {
					// show talks section-wise

					Cursor dateCursor = ContentDatabaseManager.INSTANCE
							.getTalkDays();
					if (dateCursor != null) {
						do {
							Cursor talkCursor = ContentDatabaseManager.INSTANCE
									.getTalksByTheme(themeId, filter,
											dateCursor.getString(0));
							// Empty day cursors are closed and skipped. If the date cannot be
							// parsed, the cursor stays without a title, so the lists differ in
							// length and the merge below adds no separators.
							if (talkCursor.getCount() > 0) {
								cursors.add(talkCursor);
								try {
									Date date = AppUtils.parseMinuteTimestamp(
											dateCursor.getString(0));
									titles.add(AppUtils.formatLocalDate(date,
											true));
								} catch (Exception e) {
									AppLogger.logClassError(BrowseListPage.class, e);
								}
							} else {
								talkCursor.close();
							}
						} while (dateCursor.moveToNext());

						dateCursor.close();
					}
				}
			} else if (listType.equals(EyeGuideCFApp.getInstance().uriHostThemesProducts)) {
				// query themes
                themeCount = ContentDatabaseManager.INSTANCE.countThemes(themeId,
                        filter, Product.class);
				if (themeCount > 0) {
					cursors.add(ContentDatabaseManager.INSTANCE
							.getThemesByParentPersistentId(themeId, filter,
                                    Product.class));
					titles.add(getString(R.string.themes_text));
				}
				// query products
				productCount = ContentDatabaseManager.INSTANCE
						.countProductsByTheme(themeId, filter);
				if (productCount > 0) {
					cursors.add(ContentDatabaseManager.INSTANCE
							.getProductsByThemeSearch(themeId, filter));
					titles.add(getString(R.string.products_text));
				}
			}

			if (talkCount < 1 && hallCount < 1) {
				noResults = true;
			}

			// copy cursors
			this.cursors = new Cursor[cursors.size()];
			cursors.toArray(this.cursors);
			this.separatorTitles = new String[titles.size()];
			titles.toArray(this.separatorTitles);

			// A single section is merged without a separator row.
			if (this.cursors.length == 1) {
				bigCursor = new MergeCursor(this.cursors);
			} else if (this.cursors.length > 1) {

				// Interleaves separators only when every cursor has a title. Each separator is a
				// one-row MatrixCursor with _id "1" and the title; for 3 sections, combined has 6
				// entries, with separators at 0, 2 and 4 and data at 1, 3 and 5.
				if (this.cursors.length == this.separatorTitles.length) {
					// add separator entries
					Cursor[] combined = new Cursor[this.cursors.length * 2];

					int separatorCounter = 0;
					for (int i = 0; i < combined.length; i += 2) {
						combined[i] = new MatrixCursor(new String[] {
								"_id",
								"separator_title" });
						((MatrixCursor) combined[i]).addRow(new String[] {
								"1", this.separatorTitles[separatorCounter] });
						combined[i + 1] = this.cursors[separatorCounter];
						separatorCounter++;
					}

					bigCursor = new MergeCursor(combined);
				} else {
					// no separator titles necessary
					bigCursor = new MergeCursor(this.cursors);
				}
			} else {
				// cursors without entries, no clicking required
				clickDisabled = true;
			}
		}
		// Kept in the field so onItemClick can move to the clicked row.
		this.cursor = bigCursor;
		return cursor;
	}

	@Override
	public void setupMenu(Menu menu) {
		updateMenu();
	}

	/**
	 * Selecting the order that is already active returns true and changes nothing. A real change
	 * saves it as lastSortOrder, hides the page, which disables the sort items and removes the
	 * banner, and reloads through a PreloadTask that reads the new flags in queryCursor.
	 */
	@Override
	public boolean onMenuItemSelected(MenuItem item) {

		boolean prefChange = false;
		boolean menuItemSelected = false;

		if (item.getItemId() == R.id.default_menu_sort_name) {
			if (!sortByName) {
				sortByName = true;
				EyeGuideCFApp.getInstance().setPref("lastSortOrder", "sortName");
				prefChange = true;
			}
			sortByHall = false;
			menuItemSelected = true;
		} else if (item.getItemId() == R.id.default_menu_sort_hall) {
			if (!sortByHall) {
				sortByHall = true;
				EyeGuideCFApp.getInstance().setPref("lastSortOrder", "sortHall");
				prefChange = true;
			}
			sortByName = false;
			menuItemSelected = true;
		}

		if (prefChange) {
			getActivity().showDialog(1);
			try {
				// Errors from hiding are logged so the reload still starts.
				onHide();
			} catch (Exception e) {
				AppLogger.logException(e);
			}
			new PreloadTask(this).execute();
			updateMenu();
		}

		return menuItemSelected;
	}

	@Override
	public void onResume() {
		super.onResume();
		addExhibitorEntry();
	}

	/**
	 * Moves the cursor to the clicked row and opens whatever that row holds, judged by which id
	 * column it has: company first, then talk, then theme, then product. A separator row has only
	 * _id and separator_title, so clicking it opens nothing.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		AppLogger.logInfo("move " + cursor.moveToPosition(position));

		String tag = AppUtils.getStringColumn(cursor,
				"separator_title");
		if (!TextUtils.isEmpty(tag)) {
			// separator title
		}
		listView.setIndexEnabled(false);

		// Below the root, the list state is saved before navigating, and the cursor is positioned
		// again afterwards.
		if (!listener.isAtRoot()) {
			listener.openParcelable(listView.onSaveInstanceState());
			cursor.moveToPosition(position);
		}

        if (AppUtils.getColumnIndexIgnoreCase(cursor, "COMPANY_ID") != -1) {
            listener.openLink(
                    IntentFactory.companyUri(
                            AppUtils.getStringColumn(cursor, "COMPANY_ID")),
                    false);
        } else if (AppUtils.getColumnIndexIgnoreCase(cursor, "TALK_ID") != -1) {
            listener.openLink(
                    IntentFactory.talkUri(
                            AppUtils.getStringColumn(cursor, "TALK_ID")),
                    false);
        } else if (AppUtils.getColumnIndexIgnoreCase(cursor, "THEME_ID") != -1) {
            // Opening a theme passes on the current list type and the theme title, so the next
            // page lists the same kind of entries.
            listener.openLink(
                    IntentFactory.themeUri(
                            AppUtils.getStringColumn(cursor, "THEME_ID"),
                            listType,
                            AppUtils.getStringColumn(cursor, "TITEL")),
                    true);
        } else if (AppUtils.getColumnIndexIgnoreCase(cursor, "PRODUCT_ID") != -1) {
            listener.openLink(
                    IntentFactory.productUri(
                            AppUtils.getStringColumn(cursor, "PRODUCT_ID")),
                    false);
        }
	}

}
