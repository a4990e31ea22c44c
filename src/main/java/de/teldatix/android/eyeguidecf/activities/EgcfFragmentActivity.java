/*
 * Hosts a tab bar and one or two fragment panes, and drives all navigation through URIs. A link
 * enters through openLinkFull, which asks UriRouter for the fragment class, picks a tab and a pane
 * side, and stores the URI in that tab's NavigationHistory. It then calls onTabChanged, either
 * directly or through the TabHost. onTabChanged hands off to switchDualPaneTab or
 * switchSinglePaneTab, which build fragments from the stored URIs, swap them in, and push
 * TabHistoryEntry and TabState records onto backStack. The back key pops those records in
 * canGoBack and replays them through openHistoryEntry. The one-shot flags pendingUri,
 * startingFragment, skipBackstack and configChanging are set before onTabChanged runs and are
 * cleared at its end. Fragments also report banner keys, menu items and extra state through the
 * FragmentListener callbacks.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.data.model.ControllerInfo;
import de.teldatix.android.eyeguidecf.data.model.ScreenType;
import de.teldatix.android.eyeguidecf.data.model.UniqueItem;
import de.teldatix.android.eyeguidecf.data.model.EntityKey;
import de.teldatix.android.eyeguidecf.data.model.navigation.NavigationHistory;
import de.teldatix.android.eyeguidecf.data.model.navigation.TabHistoryEntry;
import de.teldatix.android.eyeguidecf.data.model.navigation.BaseTabState;
import de.teldatix.android.eyeguidecf.data.model.navigation.TabState;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment;
import de.teldatix.android.eyeguidecf.fragments.FragmentListener;
import de.teldatix.android.eyeguidecf.fragments.HallPlanFragment;
import de.teldatix.android.eyeguidecf.fragments.ImageFragment;
import de.teldatix.android.eyeguidecf.fragments.FavoritesFragment;
import de.teldatix.android.eyeguidecf.fragments.FavoritesHomeFragment;
import de.teldatix.android.eyeguidecf.fragments.FavoritesHelpFragment;
import de.teldatix.android.eyeguidecf.fragments.SuggestionsFragment;
import de.teldatix.android.eyeguidecf.fragments.RssViewerFragment;
import de.teldatix.android.eyeguidecf.fragments.CalendarEventFragment;
import de.teldatix.android.eyeguidecf.image.PageTimer;
import de.teldatix.android.eyeguidecf.ui.dialogs.FavSyncDialogFragment;
import de.teldatix.android.eyeguidecf.indexlist.IndexableListFragment;
import de.teldatix.android.eyeguidecf.indexlist.SimpleListFragment;
import de.teldatix.android.eyeguidecf.indexlist.SortableListFragment;
import de.teldatix.android.eyeguidecf.indexlist.DateListFragment;
import de.teldatix.android.eyeguidecf.indexlist.CompanyListFragment;
import de.teldatix.android.eyeguidecf.indexlist.ScheduleListPage;
import de.teldatix.android.eyeguidecf.indexlist.BrowseListPage;
import de.teldatix.android.eyeguidecf.details.BrandDetailsFragment;
import de.teldatix.android.eyeguidecf.details.ExhibitorDetailsFragment;
import de.teldatix.android.eyeguidecf.details.PressInfoFragment;
import de.teldatix.android.eyeguidecf.details.PersonDetailsFragment;
import de.teldatix.android.eyeguidecf.details.TalkDetailsFragment;
import de.teldatix.android.eyeguidecf.details.ProductDetailsFragment;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.Analytics;
import de.teldatix.android.eyeguidecf.util.CalendarUtils;
import de.teldatix.android.eyeguidecf.util.IntentFactory;
import de.teldatix.android.eyeguidecf.util.UriRouter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * Activity that holds up to two Fragments and a tab bar. <br>
 * Displays an image banner. <br>
 * <br>
 * On dual pane devices a left and a right Fragment are shown, otherwise only
 * one Fragment is shown.
 */
public class EgcfFragmentActivity extends BaseActivity implements TabHost.OnTabChangeListener, FragmentListener {
    /**
     * Created in initTabs each time setupLayout inflates a layout, so it always refers to the tab
     * host of the current content view.
     */
    TabHost tabHost;
    protected Fragment leftFragment;
    protected Fragment rightFragment;

    /**
     * Tag of the tab whose content is shown. It starts on the catalog tab, which setupLayout
     * selects first. onTabChanged updates it only after switching, so the switch methods still see
     * the previous tab here.
     */
    private String currentTab = "katalog";
    /**
     * Holds BaseTabState records: TabHistoryEntry for a move between tabs, and TabState for a page
     * opened from a link. canGoBack pops them and cleanupBackStack trims them.
     */
    private Stack backStack;
    /** uri of the fragment that is being started */
    private Uri pendingUri;
    /** true if next push is skipped */
    private boolean skipBackstack;
    /** used to avoid reloading the same fragments and to clean up the backStack */
    private Uri lastLeftUri, lastRightUri, lastTabUri;

    /**
     * Display rotation read in initUi and onConfigurationChanged. initTabs uses it to size tabs
     * and getPosition returns it; it stays -1 until initUi runs.
     */
    private int rotation = -1;
    private FrameLayout leftLayout;
    private Stack forwardStack;

    /**
     * Two-step exit. The first back press on an empty backStack clears this flag and shows a
     * toast; the next one finishes. initUi and every onTabChanged set it to true again.
     */
    private boolean exitPending;
    /**
     * Orientation from the last configuration change, or -1 before any change. updateOrientation
     * uses it to hide the tab bar on phones that show the hall plan in landscape.
     */
    private int lastOrientation = -1;
  
    /** true while a fragment is started from a link */
    private boolean startingFragment;
    /**
     * Set from the camera check in initUi before setupLayout runs. initTabs only counts and adds
     * the QR scanner tab when it is true.
     */
    private boolean qrScanEnabled;
    /** whether the started link came from the left fragment */
    private boolean fromLeft;
	private TabWidget tabWidget;
    /**
     * Maps tab id to the ControllerInfo it was built from; the first info seen for an id is kept.
     * It is created only once, so it survives the setupLayout reruns on configuration change.
     */
    private HashMap<String, ControllerInfo> tabConfigs;
    private boolean sensorOrientation;
    /**
     * True between onConfigurationChanged and the end of the next onTabChanged. initTabs then
     * keeps each tab's NavigationHistory, the switch methods reload fragments unconditionally, and
     * no history entries are recorded.
     */
    private boolean configChanging;

	/**
	 * Number of controller infos expected to become tabs. bindTabClicks attaches listeners only
	 * when the widget holds exactly this many tabs.
	 */
	private int tabCount;

    private android.support.v4.app.FragmentManager fragmentManager;

    /**
     * Per-tab navigation state keyed by tab tag. It is seeded in initTabs, and every method that
     * reads it expects an entry for the tab id it is given.
     */
    private HashMap<String, NavigationHistory> tabStates;

	/**
	 * Last banner id passed to showBanner. onConfigurationChanged uses it, together with
	 * bannerLink, to show the page's banner again after setupLayout has shown the intent's banner.
	 */
	private String bannerId;

	private String bannerLink;

	/** true if we have a left and a right fragment */
	private boolean dualPane;

    private final boolean primaryFlag = true;
    private final boolean secondaryFlag = false;

    /**
     * Primary and alternative targets for openPendingUrl; when both are set, the alternative one
     * wins.
     */
    private String pendingUrl;

    private String pendingUrlAlt;

    /**
     * Banner keys reported through addPage. An inactive key goes into secondaryTabEvent, which
     * takes precedence in updateBanner.
     */
    private EntityKey primaryTabEvent;

    private EntityKey secondaryTabEvent;

    int tabClickCount = 1;
	/**
	 * Stays null until onMenuCreated, so menu updates before that point only change menuEntries.
	 */
	private Menu optionsMenu;

	/**
	 * Menu item states reported by fragments, keyed by UUID string; removeHiddenMenuItems drops
	 * the disabled ones.
	 */
	private HashMap<String, UniqueItem> menuEntries;

    /**
     * Tab tags in the order the tabs were added, so index i matches TabWidget child i in
     * highlightTabIcon.
     */
    private ArrayList<String> tabTags;

    /**
     * Always false. As a result showBanner gives the left banner the full width and skips the
     * placeholder, and switchSinglePaneTab never pushes its extra entry.
     */
    private final boolean defaultFlag = false;

	/**
	 * Replaces each tab indicator's click handling with a TabClickListener that is given the tab's
	 * index. This only happens when every expected tab was added.
	 */
	private void bindTabClicks() {
		 int childCount = tabHost.getTabWidget().getTabCount();
         // If the number of tabs added differs from tabCount, no indicator gets a listener at all.
         if (childCount == tabCount) {
	           for (int i = 0; i < childCount; i++) {
	                final  int tag = i;
	                View v = tabHost.getTabWidget().getChildAt(i);
	                v.setOnClickListener( new TabClickListener(this,tag));
	           }
	      }
	}

	/**
	 * removes entries from the top of the backStack that point to what is already shown
	 */
	private void cleanupBackStack() {

		// Runs after each back replay and after tab content is reset. Entries at the top that
		// would only lead to what is already on screen are discarded or reopened, so the next back
		// press does visible work.
		while (!backStack.isEmpty()) {
			AppLogger.logInfo( "cleanup backstack");
			// A TabState whose fallback URI is already displayed is popped and reopened. Dual pane
			// compares the URI with both panes; single pane compares it with lastTabUri.
			if (backStack.peek() instanceof TabState) {
				TabState lastEntry = (TabState) backStack.peek();
				if (dualPane) {
					if (lastEntry.getFallbackUri().equals(lastRightUri) || lastEntry.getFallbackUri().equals(lastLeftUri)) {
						AppLogger.logInfo( "remove url event");
						// skipBackstack is set before reopening so the switch methods do not push
						// a new entry for the replay.
						skipBackstack = true;
						backStack.pop();
						// now open entry
						openHistoryEntry(lastEntry);
					} else {
						break;
					}
				} else {
					if (lastEntry.getFallbackUri().equals(lastTabUri)) {
						skipBackstack = true;
						backStack.pop();
						openHistoryEntry(lastEntry);
					} else {
						break;
					}
				}

			} else {
				// A TabHistoryEntry whose tab id equals the current tab is dropped without
				// reopening anything. Any other kind of entry at the top ends the cleanup.
				if (backStack.peek() instanceof TabHistoryEntry) {
					if (((TabHistoryEntry) backStack.peek()).getTabId().equals(currentTab)) {
						AppLogger.logInfo("remove tabvent");
						backStack.pop();
					} else {
						break;
					}
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Syncs the options menu with menuEntries: disabled entries are first hidden and dropped, then
	 * each remaining entry sets visibility and, where given, an icon resource and a title on the
	 * item whose id is its number.
	 */
	private void updateMenuItems() {
		if (optionsMenu != null) {
			 removeHiddenMenuItems();

			Collection<UniqueItem> items = menuEntries.values();
			for (UniqueItem uniqueItem : items) {
				// A count of 0 leaves the item's icon unchanged, and an empty note leaves its
				// title unchanged.
				if (uniqueItem.getCount() != 0) {
					optionsMenu.findItem(uniqueItem.getNumber()).setIcon(uniqueItem.getCount());
				}
				if (!TextUtils.isEmpty(uniqueItem.getNote())) {
					optionsMenu.findItem(uniqueItem.getNumber()).setTitle(uniqueItem.getNote());
				}

				optionsMenu.findItem(uniqueItem.getNumber()).setVisible(uniqueItem.isEnabled());
				if (uniqueItem.isEnabled()) {
				}
			}
			// The action bar is forced visible only while at least one enabled entry remains.
			if (!items.isEmpty()) {
				if (actionBar != null && !actionBar.isShowing()) {
					actionBar.show();
				}
			}
		}
	}

	/**
	 * Hides the menu item of every disabled entry and removes that entry from menuEntries.
	 * Iterator.remove is used so the map can shrink during iteration without a
	 * ConcurrentModificationException.
	 */
	private void removeHiddenMenuItems() {
		if (optionsMenu != null) {
			 Iterator<Map.Entry<String, UniqueItem>> iterator = menuEntries.entrySet().iterator();
			 while (iterator.hasNext()) {
				    Map.Entry<String, UniqueItem> item =iterator.next();
				if (!item.getValue().isEnabled()) {
					optionsMenu.findItem(item.getValue().getNumber()).setVisible(false);
					iterator.remove();
				}
			 }
		}
	}

	/**
	 * Stores the key in the primary or secondary slot, chosen by isActive, and redraws the banner.
	 * A second key of the same kind replaces the first.
	 */
	@Override
	public void addPage(EntityKey entityKey) {
		if (entityKey.isActive()) {
			primaryTabEvent = entityKey;
		} else {
			secondaryTabEvent = entityKey;
		}
		updateBanner();
	}

	/**
	 * Chooses the banner to show. The secondary key wins over the primary one: with both set, the
	 * secondary banner is shown; removing it falls back to the primary; with neither set,
	 * showBanner(null, null) hides the banner.
	 */
	private void updateBanner() {
		EntityKey key = primaryTabEvent;
		if (secondaryTabEvent != null) {
			key = secondaryTabEvent;
		}
		if (key != null) {
			showBanner(key.getKey(), key.getLabel());
		} else {
			showBanner(null, null);
		}
	}

	/**
	 * Clears the slot chosen by isActive, without comparing the key with the stored one, and then
	 * recomputes the banner.
	 */
	@Override
	public void removePage(EntityKey entityKey) {
		if (entityKey.isActive()) {
			primaryTabEvent = null;
		} else {
			secondaryTabEvent = null;
		}
		updateBanner();
	}

	/**
	 * New UUIDs are always stored, but an existing entry is replaced only by an enabled item. An
	 * update that disables an already stored item therefore leaves the stored enabled entry in
	 * place.
	 */
	@Override
	public void showItem(UniqueItem item) {
		if (item != null) {
            if (!menuEntries.containsKey(item.getUuid().toString()) || item.isEnabled()) {
                menuEntries.put(item.getUuid().toString(), item);
           }
			updateMenuItems();
		}
	}

	@Override
	public void setActionTitle(String label) {
		if (actionBar != null) {
			actionBar.setTitle(label);
		}
	}

	/**
	 * Saves the URL in the primary or alternative slot and tries to open it at once.
	 */
	@Override
	public void openUrl(String url, boolean isPrimary) {
		if (isPrimary) {
			pendingUrl = url;
		} else {
			pendingUrlAlt = url;
		}
		openPendingUrl();
	}

	/**
	 * Opens the alternative URL if it is non-empty, otherwise the primary one, as a calendar link,
	 * and then clears both slots. When both are empty nothing is opened and both stay as they are.
	 */
	private void openPendingUrl() {
		String url = pendingUrl;
		if (!TextUtils.isEmpty(pendingUrlAlt)) {
			url = pendingUrlAlt;
		}
		if (!TextUtils.isEmpty(url)) {
			CalendarUtils.openCalendarLink(url, this);
			pendingUrl = null;
			pendingUrlAlt = null;
		}

	}

	/**
	 * The loading flag selects the target side: true merges the data into the current tab's left
	 * extras, false into its right extras. A null or empty bundle is ignored.
	 */
	@Override
	public void setLoading(boolean loading, Bundle additionalData) {
		if (additionalData != null && !additionalData.isEmpty()) {
			if (loading) {
				tabStates.get(currentTab).getLeftExtras().putAll(additionalData);
			} else {
				tabStates.get(currentTab).getRightExtras().putAll(additionalData);
			}
		}
	}

	/**
	 * Saves the list state in the current tab's left extras under the app's list-state key,
	 * replacing any earlier value.
	 */
	@Override
	public void openParcelable(Parcelable parcelable) {
		tabStates.get(currentTab).getLeftExtras().putParcelable(EyeGuideCFApp.getInstance().listStateKey, parcelable);
	}

	@Override
	protected void onContentHidden() {
		if (leftFragment != null && leftFragment instanceof BaseFragment) {
			((BaseFragment) leftFragment).onContentHidden();
		}
		if (rightFragment != null && rightFragment instanceof BaseFragment) {
			((BaseFragment) rightFragment).onContentHidden();
		}
	}

	@Override
	protected void onContentShown() {
		if (leftFragment != null && leftFragment instanceof BaseFragment) {
			((BaseFragment) leftFragment).onContentShown();
		}
		if (rightFragment != null && rightFragment instanceof BaseFragment) {
			((BaseFragment) rightFragment).onContentShown();
		}
	}

	/**
	 * The left fragment gets the first chance to handle the item. The right fragment is asked only
	 * when the left one returned false.
	 */
	@Override
	protected boolean handleMenuItem(MenuItem item) {
		boolean res = false;
		if (leftFragment != null && leftFragment instanceof BaseFragment) {
			res = ((BaseFragment) leftFragment).onMenuItemSelected(item);
		}
		if (rightFragment != null) {
			if (!res && rightFragment instanceof BaseFragment) {
				res = ((BaseFragment) rightFragment).onMenuItemSelected(item);
			}
		}
		return res;
	}

	/**
	 * Both fragments add to the same menu, the left one first.
	 */
	@Override
	protected void prepareMenu(Menu menu) {
		if (leftFragment instanceof BaseFragment) {
			((BaseFragment) leftFragment).setupMenu(menu);
		}
		if (rightFragment instanceof BaseFragment) {
			((BaseFragment) rightFragment).setupMenu(menu);
		}
	}

	@Override
	protected void onMenuCreated(Menu menu) {
		optionsMenu = menu;
	}

	/**
	 * Asks the left fragment for the dialog and falls back to the right one. A dismiss listener
	 * built with this activity and the id is attached to any dialog that is returned.
	 */
	@Override
	protected Dialog createDialog(int id) {
		Dialog res = null;
		if (leftFragment != null && leftFragment instanceof BaseFragment) {
			res = ((BaseFragment) leftFragment).createDialog(id);
		}
		if (res == null) {
			if (rightFragment != null && rightFragment instanceof BaseFragment) {
				res = ((BaseFragment) rightFragment).createDialog(id);
			}
		}
		if (res != null) {
			res.setOnDismissListener(new RemoveDialogListener(this, id));
		}
		return res;
	}

	/**
	 * Both fragments may adjust the dialog before the base class prepares it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		if (leftFragment != null && leftFragment instanceof BaseFragment) {
			((BaseFragment) leftFragment).onPrepareDialog(id, dialog);
		}
		if (rightFragment != null && rightFragment instanceof BaseFragment) {
			((BaseFragment) rightFragment).onPrepareDialog(id, dialog);
		}
		super.onPrepareDialog(id, dialog, args);
	}

	/**
	 * Order matters here. The stacks, tabStates, qrScanEnabled and rotation must all exist before
	 * setupLayout, because initTabs and onTabChanged read them. The deep link is handled last, so
	 * it can use the tabs that setupLayout has just built.
	 */
	@Override
	protected void initUi(Bundle savedState) {
		exitPending = true;

		backStack = new Stack();
		forwardStack = new Stack();
		menuEntries = new HashMap<String, UniqueItem>();
		tabStates = new HashMap<String, NavigationHistory>();
		qrScanEnabled = CalendarUtils.hasCamera(this);

		android.view.Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		rotation = display.getRotation();
		AppLogger.logInfo("getRotation " + display.getRotation());
		setupLayout();

		// check whether activity was opened with a deep link
		Intent i = getIntent();
		if (i != null) {
			String action = i.getAction();
			  if (action != null && action.equals(Intent.ACTION_VIEW)) {
				  Uri link = i.getData();
				  if (link != null) {
					  // Only VIEW intents using the app's own URI scheme are handled. The config
					  // host is taken as a test configuration; every other host is routed like an
					  // ordinary link.
					  if (link.getScheme().equals(EyeGuideCFApp.getInstance().uriScheme)) {
						  if (link.getHost().equals(getString(R.string.uri_host_config))) {
							  // Only a debuggable (test) build takes its update URLs from a link.
							  if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
								  EyeGuideCFApp.getInstance().saveUpdateUrls(link);
								  String msg = "Test config set! Restart app manualy";
								  Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG).show();
							  }
						  } else {
							  // Passed with startLeft false. openLinkFull may still move the link
							  // to another side or tab according to its fragment class.
							  openLink(link,false);
						  }
					  }
				  }
			  } 
		}
	}

	protected boolean isDrawerEnabled() {
		return false;
	}

	protected boolean isSearchEnabled() {
		return false;
	}
	
	/**
	 * sets up layout and tabs, shows banner
	 */
	private void setupLayout() {
		float screenSize = EyeGuideCFApp.getInstance().getDisplayScale();

		fragmentManager = getSupportFragmentManager();
		// Removes the fragments of the previous layout and nulls the fields, so the switch methods
		// add fresh fragments to the new containers instead of removing or replacing views that
		// are gone.
		android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (leftFragment != null) {
			transaction.remove(leftFragment);
			leftFragment = null;
		}
		if (rightFragment != null) {
			transaction.remove(rightFragment);
			rightFragment = null;
		}
		transaction.commit();

		// A display scale above 6.5 selects the two-pane layout.
		if (screenSize > 6.5F) {
			setContentView(R.layout.master_detail_dual);
			AppLogger.logInfo("using master_detail_dual");
		} else {
			setContentView(R.layout.tabs_activity);
		}
		
		// dualPane follows the inflated layout itself: the right container must exist and be
		// visible.
		if (findViewById(R.id.right_layout) != null  && findViewById(R.id.right_layout).getVisibility() == View.VISIBLE) {
			dualPane = true;
			AppLogger.logInfo( "is dual pane");
		} else {
			dualPane = false;
		}

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tab_container);
		if (linearLayout != null) {
			// LayoutTransition.enableTransitionType exists only from API 16 (JELLY_BEAN), hence
			// the version check.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				linearLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
			}
		}

		leftLayout = (FrameLayout) findViewById(R.id.left_layout);

		 initTabs();

        // These locals shadow the fields; showBanner stores them into the fields.
        String bannerId = getIntent().getStringExtra(EyeGuideCFApp.getInstance().uriParamBannerId);
        String bannerPath = getIntent().getStringExtra(EyeGuideCFApp.getInstance().uriParamBannerDest);
		showBanner(bannerId, bannerPath);

		  // The last tab is selected before the listener is registered, so that selection causes
		  // no onTabChanged. TabHost fires the listener only on a real change, so when the wanted
		  // tab is already selected onTabChanged is called directly. For example, with tabs
		  // favorites, katalog and info, index 2 selects info, and selecting katalog then fires
		  // the listener.
		  tabHost.setCurrentTab(tabTags.size()-1);
          tabHost.setOnTabChangedListener(this);
          
          if (tabHost.getCurrentTabTag().equals(this.currentTab)) {
        		 onTabChanged(this.currentTab);
     		} else {
     			tabHost.setCurrentTabByTag(this.currentTab);
     		}
        
	}

	/**
	 * Sets up the tabs from the controller infos
	 */
	private void initTabs() {
		 AppLogger.logInfo( "initTabs");
		 tabHost = (TabHost) findViewById(R.id.tabhost);
         tabHost.setup();
         tabTags = new ArrayList<String>();
         tabWidget = (TabWidget) findViewById(android.R.id.tabs);
         tabWidget.setDividerDrawable(null);
         int scrWidth = EyeGuideCFApp.getInstance().getDisplayMetrics().widthPixels;
         int scrHeight = EyeGuideCFApp.getInstance().getDisplayMetrics().heightPixels;
         ControllerInfo[] controllerInfos = AppUtils.loadControllerInfos();
         tabCount = controllerInfos.length;
         // HIGHLIGHTS, WCFINDER and RSS screens, and the QR scanner on a device without a camera,
         // are subtracted so that tabCount matches the tabs added below.
         for (ControllerInfo controllerInfo : controllerInfos) {
     		ScreenType type = controllerInfo.getScreenType();
     		// HIGHLIGHTS, WCFINDER and RSS get no tab, nor the scanner without a camera
     		if (type == ScreenType.HIGHLIGHTS || type == ScreenType.WCFINDER || type == ScreenType.RSS
     				|| (type == ScreenType.QRSCANNER && !qrScanEnabled)) {
     			tabCount --;
    		}
         }
        
        if (tabConfigs == null) {
        	tabConfigs = new HashMap<String, ControllerInfo> (tabCount);
        }
     	// The 60 dp minimum and 100 dp maximum are converted to pixels with the app's display
     	// metrics.
     	float tabHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,EyeGuideCFApp.getInstance().getDisplayMetrics());
     	 float tabMaxHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,EyeGuideCFApp.getInstance().getDisplayMetrics());
			
		float tabFullWidth = scrWidth * 1.0f / tabCount;
	    float tabFullHeight = scrHeight * 1.0f / tabCount;

        float perTabWidth = 0;
	    // Rotation 0 or 2 (upright or upside down) splits the screen width evenly and clamps it
	    // between 60 and 100 dp. For example, 1080 px over 5 tabs gives 216 px; at density 3 the
	    // limits are 180 and 300 px, so 216 stays. Other rotations use the height share, capped at
	    // 100 dp.
	    if (rotation ==0 || rotation == 2) {
			perTabWidth = Math.min(Math.max(tabFullWidth,tabHeight),tabMaxHeight);
		} else {
			float tab_height_width = Math.max(tabFullHeight,tabHeight);
			perTabWidth = Math.min(tabFullHeight,tabMaxHeight);
		}
	
	    // Favorites, catalog and info start with their page on the left; quicklinks, map and the
	    // QR scanner start with theirs on the right. Each case also makes that URI the current
	    // one.
	    for (ControllerInfo controllerInfo : controllerInfos) {
	    	
			switch (controllerInfo.getScreenType()) {
			case HTML_FAVORITES:
                if (!tabConfigs.containsKey("favorites")) {
                    tabConfigs.put("favorites", controllerInfo);
                }

                // During a configuration change the existing history is kept, so rotating does not
                // lose each tab's navigation.
                if (!configChanging) {
                    tabStates.put("favorites", new NavigationHistory("favorites"));
                    tabStates.get("favorites").setLeftUri(IntentFactory.favoritesHomeUri(EyeGuideCFApp.getInstance().uriParamTitle,getString(R.string.favorites_text)));
                    tabStates.get("favorites").setCurrentUri(tabStates.get("favorites").getLeftUri());
                }

                TabHost.TabSpec favoriteSpec = createTabSpec("favorites", controllerInfo.getTitle(), getResources().getDrawable(R.drawable.uibar_fav), perTabWidth, 0);
                tabTags.add("favorites");
                tabHost.addTab(favoriteSpec);
				break;
			case CATALOG:
                if (!tabConfigs.containsKey("katalog")) {
                    tabConfigs.put("katalog", controllerInfo);
                }
                if (!configChanging) {
                    tabStates.put("katalog", new NavigationHistory("katalog"));
                    tabStates.get("katalog").setLeftUri(IntentFactory.homeUri(controllerInfo));
                    tabStates.get("katalog").setCurrentUri(tabStates.get("katalog").getLeftUri());
                }
                TabHost.TabSpec katalogSpec =createTabSpec("katalog", controllerInfo.getTitle(), getResources().getDrawable(R.drawable.uibar_home), perTabWidth, 0);
                tabTags.add("katalog");
                tabHost.addTab(katalogSpec);
				break;
			case QUICKLINKS:
                if (!tabConfigs.containsKey("quicklinks")) {
                    tabConfigs.put("quicklinks", controllerInfo);
                }
                if (!configChanging) {
                    tabStates.put("quicklinks", new NavigationHistory("quicklinks"));
                    tabStates.get("quicklinks").setRightUri(IntentFactory.quicklinksUri(controllerInfo));
                    tabStates.get("quicklinks").setCurrentUri(tabStates.get("quicklinks").getRightUri());
                }
                TabHost.TabSpec qlinkSpec =createTabSpec("quicklinks", controllerInfo.getTitle(), getResources().getDrawable(R.drawable.uibar_quicklink), perTabWidth, 0);
                tabTags.add("quicklinks");
                tabHost.addTab(qlinkSpec);
				break;
			case INFO:
                if (!tabConfigs.containsKey("info")) {
                    tabConfigs.put("info", controllerInfo);
                }
                if (!configChanging) {
                    tabStates.put("info", new NavigationHistory("info"));
                    tabStates.get("info").setLeftUri(IntentFactory.indexUri(controllerInfo));
                    tabStates.get("info").setCurrentUri(tabStates.get("info").getLeftUri());
                }
                TabHost.TabSpec infoSpec =createTabSpec("info", controllerInfo.getTitle(), getResources().getDrawable(R.drawable.uibar_info), perTabWidth, 0);
                tabTags.add("info");
                tabHost.addTab(infoSpec);
				break;
			case MAP:
                if (!tabConfigs.containsKey("map")) {
                    tabConfigs.put("map", controllerInfo);
                }
                if (!configChanging) {
                    tabStates.put("map", new NavigationHistory("map"));
                    tabStates.get("map").setRightUri(IntentFactory.hallThemeUri("0",getString(R.string.hall_plan_title),""));
                    tabStates.get("map").setCurrentUri(tabStates.get("map").getRightUri());
                }
                TabHost.TabSpec hallPlanSpec =createTabSpec("map", controllerInfo.getTitle(), getResources().getDrawable(R.drawable.uibar_karte), perTabWidth, 0);
                tabTags.add("map");
                tabHost.addTab(hallPlanSpec);
				break;
				case QRSCANNER: 
				if (qrScanEnabled) {
					if (!tabConfigs.containsKey("qr_scan")) {
						tabConfigs.put("qr_scan", controllerInfo);
					}
					// Unlike the other cases, this one reseeds the qr_scan history even during a
					// configuration change.
					tabStates.put("qr_scan", new NavigationHistory("qr_scan"));
					tabStates.get("qr_scan").setRightUri(IntentFactory.dbscanUri());
					tabStates.get("qr_scan").setCurrentUri(tabStates.get("qr_scan").getRightUri());
					TabHost.TabSpec qrScanSpec =createTabSpec("qr_scan", controllerInfo.getTitle(), getResources().getDrawable(R.drawable.uibar_qr), perTabWidth, 0);
					tabTags.add("qr_scan");
					tabHost.addTab(qrScanSpec);
				}
				break;
			default:
				break;
			}  
		}
	    // Listeners are bound only after every tab has been added, because bindTabClicks compares
	    // the widget's tab count with tabCount.
	    bindTabClicks();
	}

	/**
	 * creates a tab with its own indicator view; sizes are only applied if greater than 0
	 */
	private TabHost.TabSpec createTabSpec(String tag, String title, Drawable icon, float width, float height) {
		TabHost.TabSpec spec = tabHost.newTabSpec(tag);
		View indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabWidget, false);
		((TextView) indicator.findViewById(R.id.tab_indicator_text)).setText(title);
		((ImageView) indicator.findViewById(R.id.tab_indicator_icon)).setImageDrawable(icon);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
		if (width > 0) {
			layoutParams.width = Math.round(width);
		}
		if (height > 0) {
			layoutParams.height = Math.round(height);
		}
		indicator.setLayoutParams(layoutParams);
		spec.setIndicator(indicator);
		// Every tab shares android.R.id.tabcontent; the fragments themselves go into the left and
		// right layouts through the fragment manager.
		spec.setContent(android.R.id.tabcontent);
		return spec;
	}

    /**
     * fromLeft is passed as true, with no extra arguments and an empty tab id, so the tab comes
     * from the routing rules or the current tab.
     */
    @Override
    public void openLink(Uri uri, boolean startLeft) {
        openLinkFull(uri, startLeft, true, null, "");
    }

    @Override
    public void openLinkWithTracking(Uri uri, boolean startLeft, boolean fromLeft) {
        openLinkFull(uri, startLeft, fromLeft, null, "");
    }

    /**
     * Central entry point for links, history replays and deep links. It resolves the URI to a
     * fragment class, decides the tab and the pane side, stores the URI and arguments in that
     * tab's NavigationHistory, and switches to or refreshes the tab.
     */
    @Override
    public void openLinkFull(Uri uri, boolean startLeft, boolean fromLeft, Bundle args, String tabId) {
        if (uri != null) {
            AppLogger.logInfo("onStartEgcfFragment " + uri.toString() + " startLeft " + startLeft + " fromLeft " + fromLeft + " tab " + tabId);
            // startingFragment tells the switch methods to record history entries for this
            // navigation. onTabChanged clears it.
            startingFragment = true;
            Class fragmentClass = null;
            try {
                // A routing failure ends the call before pendingUri or any tab state is touched.
                // Only an IOException also shows the not-supported toast.
                fragmentClass = UriRouter.getFragmentClass(uri);
            } catch (Exception e) {
                if (e instanceof IOException) {
                    Toast.makeText(this, R.string.not_supported_fature_text, Toast.LENGTH_LONG).show();
                }
                AppLogger.logException(e);
                return;
            }
            // pendingUri lets switchDualPaneTab tell which side received the link, and it stops
            // onTabChanged from resetting the tab to its home content.
            pendingUri = uri;
            this.fromLeft = fromLeft;
            if (fragmentClass == null) {
                AppLogger.logInfo("onStartEgcfFragment newFragment null");
            } else {
                // Routing rules: the hall plan always goes to the right pane of the map tab, and
                // the favorites pages go to the favorites tab on the requested side. List pages go
                // to the left pane of katalog, while calendar events and detail pages go to its
                // right pane.
                if (fragmentClass.equals(HallPlanFragment.class)) {
                    tabId = "map";
                    startLeft = false;
                } else if (fragmentClass.equals(FavoritesFragment.class) || fragmentClass.equals(FavoritesHomeFragment.class) || fragmentClass.equals(FavoritesHelpFragment.class)) {
                    tabId = "favorites";
                } else if (fragmentClass.equals(FavSyncDialogFragment.class)) {
                    try {
                        // The sync dialog is shown on its own; the return leaves tabs, panes and
                        // history untouched.
                        Fragment tempFragment = UriRouter.createFragment(uri);
                        ((android.support.v4.app.DialogFragment) tempFragment).show(fragmentManager, "dialog");
                        return;
                    } catch (Exception e) {
                        if (e instanceof IOException) {
                            Toast.makeText(this, R.string.not_supported_fature_text, Toast.LENGTH_LONG).show();
                        }
                        AppLogger.logException(e);
                        return;
                    }
                } else if (fragmentClass.equals(ScheduleListPage.class) || fragmentClass.equals(SortableListFragment.class) || fragmentClass.equals(SimpleListFragment.class) || fragmentClass.equals(DateListFragment.class) || fragmentClass.equals(BrowseListPage.class) || fragmentClass.equals(RssViewerFragment.class)) {
                    tabId = "katalog";
                    startLeft = true;
                } else if (fragmentClass.equals(CalendarEventFragment.class)) {
                    tabId = "katalog";
                    startLeft = false;
                } else if (fragmentClass.equals(BrandDetailsFragment.class) ||
                        fragmentClass.equals(ExhibitorDetailsFragment.class) ||
                        fragmentClass.equals(PersonDetailsFragment.class) ||
                        fragmentClass.equals(TalkDetailsFragment.class) ||
                        fragmentClass.equals(PressInfoFragment.class) ||
                        fragmentClass.equals(ProductDetailsFragment.class)) {
                    tabId = "katalog";
                    startLeft = false;
                } else {
                    // Company lists and suggestions always open on the left. Other unlisted
                    // classes keep the requested side.
                    if (fragmentClass.equals(CompanyListFragment.class) || fragmentClass.equals(SuggestionsFragment.class)) {
                        startLeft = true;
                    }

                    // use current tab unless the qr scan tab is requested
                    if (!TextUtils.isEmpty(tabId) && tabId.equals("qr_scan")) {

                    } else {
                        // Apart from an explicit qr_scan request, an unlisted page opens in the
                        // current tab, except that links from the map tab go to katalog.
                        if (tabHost.getCurrentTabTag().equals("map")) {
                            tabId = "katalog";
                        } else {
                            tabId = tabHost.getCurrentTabTag();
                        }
                    }
                }

                // A new navigation lets the left fragment refresh itself first; back replays skip
                // this.
                if (!skipBackstack) {
                    if (leftFragment != null && leftFragment instanceof BaseFragment) {
                        ((BaseFragment) leftFragment).onRefresh();
                    }
                }

                // The URI replaces that side's stored URI, the side's arguments are reset, and
                // then the caller's arguments are merged in.
                if (startLeft) {
                    tabStates.get(tabId).setLeftUri(uri);
                    tabStates.get(tabId).resetLeftArgs();

                    if (args != null) {
                        tabStates.get(tabId).getLeftArgs().putAll(args);
                    }
                } else {
                    tabStates.get(tabId).setRightUri(uri);
                    tabStates.get(tabId).resetRightArgs();
                    if (args != null) {
                        tabStates.get(tabId).getRightArgs().putAll(args);
                    }
                }

                // Records which side received the newest page; switchSinglePaneTab uses it to pick
                // the argument bundle.
                tabStates.get(tabId).setLeftActive(startLeft);

                // TabHost fires no event when the tag is already current, so onTabChanged is
                // called directly in that case.
                if (tabHost.getCurrentTabTag().equals(tabId)) {
                    onTabChanged(tabId);
                } else {
                    tabHost.setCurrentTabByTag(tabId);
                }

                // the popup ad comes over the page once the current nag page has expired
                PageTimer timer = EyeGuideCFApp.getInstance().getPageTimer();
                if (timer.isExpired() && timer.getCurrentFile() != null) {
                    // The dialog id goes through createDialog, which asks the fragments for the
                    // dialog.
                    showDialog(14);
                }
            }
        }
    }

	/**
	 * Replays a TabState: its fallback URI, side, locked flag (passed as fromLeft), extras (passed
	 * as arguments) and tab id. Callers set skipBackstack first so the replay pushes nothing.
	 */
	private void openHistoryEntry(TabState lastEntry) {
		openLinkFull(lastEntry.getFallbackUri(), lastEntry.isStartLeft(), lastEntry.isLocked(), lastEntry.getExtras(), lastEntry.getTabId());
	}

	/**
	 * displays banner
	 * @param bannerId used to open banners
	 * @param bannerText target that is opened when the banner is clicked
	 */
	private void showBanner(String bannerId, String bannerText) {
		ImageView bannerRight = (ImageView) findViewById(R.id.image_banner_right);
		// Both values are stored even when the banner is hidden, so onConfigurationChanged can
		// show the same banner again.
		this.bannerId = bannerId;
		this.bannerLink = bannerText;
		
		if (TextUtils.isEmpty(bannerId)){
			setBannerVisible (false);
		} else {

			DisplayMetrics dm = new  DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			// Only in dual pane with defaultFlag set does the left banner take two thirds.
			// Otherwise ratioLeft becomes 1 and ratioRight 0; on a 1200 px wide screen that gives
			// widthLeft 1200 and widthRight 0.
			float ratioLeft = 2/3f;
			float ratioRight = 1f;
			if(!dualPane || (dualPane && !defaultFlag)) {
				ratioLeft = 1f;
			}
			ratioRight -= ratioLeft;
			float widthLeft = dm.widthPixels * ratioLeft;
			float widthRight = dm.widthPixels * ratioRight;

			// bannerId must be a decimal integer string, because Integer.valueOf throws
			// NumberFormatException for anything else. A null stream hides the banner.
			InputStream bannerStream = AppUtils.openBannerStream(Integer.valueOf(bannerId),(int) widthLeft,dm.density);

			if (bannerStream == null) {
				setBannerVisible(false);
			} else {

				setBannerVisible(true);
				if (bannerRight != null) {
					loadScaledImage(bannerRight, bannerStream, ratioLeft);
					// A failure in view tracking is only logged, so the banner stays shown.
					try {
						Analytics.getInstance().trackView(bannerId);
					} catch (Exception e) {
						AppLogger.logException(e);
					}
					// The banner is clickable only when it has a target; the listener receives
					// both the id and the target.
					if (!TextUtils.isEmpty(bannerText)) {
						bannerRight.setOnClickListener(new LinkClickListener(this,bannerId,bannerText));
					} else {
						bannerRight.setClickable(false);
					}
				}
				if (dualPane && defaultFlag && widthRight > 0) {
					InputStream placeholderStream = null;
					int bannerWidth =(int) widthLeft;
					File placeHolderFile = AppUtils.getPlaceholderFile(0, bannerWidth);
					if (placeHolderFile != null) {
						try {
							placeholderStream = new BufferedInputStream(
									new FileInputStream(placeHolderFile));
							loadScaledImage(null, placeholderStream,ratioRight);
						}catch (Exception e) {
						}
					}
				}
			}
		}
		

	}



	 /**
	  * The back key is always consumed, because canGoBack returns true; all back handling goes
	  * through the backStack.
	  */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	     if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	        return  canGoBack();
	     } else {
	    	 return super.onKeyDown(keyCode, event);
	     }
	   
	 }

    /**
     * Resets a tab's stored URIs to its home set; katalog, for example, gets its home page on the
     * left and the image page on the right. Only the quicklinks branch also updates the current
     * URI. Unknown ids leave the state as it is. Afterwards it optionally switches to the tab and
     * trims the backStack.
     */
    void loadTabContent(String tabId, boolean performTabChanged) {
        ControllerInfo controllerInfo = tabConfigs.get(tabId);

        if (tabId.equalsIgnoreCase("katalog")) {
            ((NavigationHistory) tabStates.get("katalog")).setLeftUri(IntentFactory.homeUri(controllerInfo));
            ((NavigationHistory) tabStates.get("katalog")).setRightUri(IntentFactory.imageUri());
        } else if (tabId.equalsIgnoreCase("map")) {
            ((NavigationHistory) tabStates.get("map")).setRightUri(IntentFactory.hallThemeUri("0", getString(R.string.hall_plan_title), ""));
        } else if (tabId.equalsIgnoreCase("favorites")) {
            ((NavigationHistory) tabStates.get("favorites")).setLeftUri(IntentFactory.favoritesHomeUri(EyeGuideCFApp.getInstance().uriParamTitle, getString(R.string.favorites_text)));
            ((NavigationHistory) tabStates.get("favorites")).setRightUri(IntentFactory.imageUri());
        } else if (tabId.equalsIgnoreCase("quicklinks")) {
            ((NavigationHistory) tabStates.get("quicklinks")).setRightUri(IntentFactory.quicklinksUri(controllerInfo));
            ((NavigationHistory) tabStates.get("quicklinks")).setCurrentUri(((NavigationHistory) tabStates.get("quicklinks")).getRightUri());
        } else if (tabId.equalsIgnoreCase("qr_scan")) {
            ((NavigationHistory) tabStates.get("qr_scan")).setRightUri(IntentFactory.dbscanUri());
        } else if (tabId.equalsIgnoreCase("info")) {
            ((NavigationHistory) tabStates.get("info")).setLeftUri(IntentFactory.indexUri(controllerInfo));
            ((NavigationHistory) tabStates.get("info")).setRightUri(IntentFactory.imageUri());
        }

        if (performTabChanged) {
            onTabChanged(tabId);
        }

        // Once the tab is back on its home content, entries that would only lead there are
        // removed.
        cleanupBackStack();
    }

    /**
	 * Shows or hides the banner
	 */
	private void setBannerVisible(boolean visible){
		ImageView bannerLeft = null;
		ImageView bannerRight = (ImageView) findViewById(R.id.image_banner_right);
		   if (visible) {
			   if (bannerLeft != null) {
				   bannerLeft.setVisibility(View.VISIBLE);
			   }
			   if (bannerRight != null) {
				   bannerRight.setVisibility(View.VISIBLE);
			   }
		   } else {
			   if (bannerLeft != null) {
				   bannerLeft.setVisibility(View.GONE);
			   }
			   if (bannerRight != null) {
				   bannerRight.setVisibility(View.GONE);
			   }
		   }
	}



	/**
	 * Tints the icon of the tab whose tag matches tabName with the secondary color and all other
	 * icons white. The match relies on tabTags having the same order as the widget's children.
	 */
	private void highlightTabIcon(String tabName) {
	   if (!TextUtils.isEmpty(tabName)) {
		   for (int i = 0; i < tabWidget.getTabCount(); i++) {

				 ImageView tabView = (ImageView) tabWidget.getChildAt(i).findViewById(R.id.tab_indicator_icon);
				 Drawable drawable = null;
				 if (tabView != null) {
					 drawable = tabView.getDrawable();
     
				 }
			   if (drawable != null) {
				   if (tabTags.get(i).equalsIgnoreCase(tabName)) {
                       // The old filter is cleared before the new SRC_IN tint is applied, and
                       // invalidateSelf redraws the icon.
                       drawable.setColorFilter(null);
                       drawable.setColorFilter(getResources().getColor(R.color.secondary_color), PorterDuff.Mode.SRC_IN);
				   } else {
                       drawable.setColorFilter(null);
                       drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
				   }
				   drawable.invalidateSelf();
			   }
		   }
	   }
	}

	/**
	 * Handles tab selection changes.
	 * Called when a tab is selected, when a link is opened and when the user presses the back button
	 */
	@Override
	public void onTabChanged(String tabId) {
		// Reselecting quicklinks while it is shown, outside a configuration change, does nothing
		// at all and keeps the flags as they are.
		if (!configChanging && currentTab!= null && (tabId.equals("quicklinks") && currentTab.equals("quicklinks"))) {
			
		} else {
			tabHost.clearFocus();
			// Only a plain tab switch (no pending link, no rotation, no back replay) resets
			// favorites, katalog, info and quicklinks to their home content. Map and qr_scan keep
			// their state.
			if (pendingUri == null) {
				if (!configChanging && !skipBackstack) {
					if (tabId.equals("favorites") || tabId.equals("katalog") || tabId.equals("info") || tabId.equals("quicklinks")) {
						loadTabContent(tabId,false);
					}
				}
			}
		
			exitPending = true;

			highlightTabIcon(tabId);
			// Single pane first picks the active side in prepareTab, then switches content and
			// sets the orientation, which depends on whether the hall plan is shown.
			if (dualPane) {
				switchDualPaneTab(tabId);
					

			} else {
				prepareTab(tabId);
				switchSinglePaneTab(tabId);

				// detect orientation with hall plan
				updateOrientation();
			}
			// currentTab is updated only after the switch, because the switch methods compare the
			// new tab with the previous one to create a TabHistoryEntry.
			currentTab = tabId;
			pendingUri = null;
			configChanging = false;
			startingFragment = false;
			skipBackstack = false;
		}
	
	}

	/**
	 * Shows the tab's left and right URIs side by side. It reuses a pane whose URI is unchanged,
	 * builds the other, and records history entries for link navigations.
	 */
	private void switchDualPaneTab(String tabId) {
		Fragment newFragmentLeft = null;
		Fragment newFragmentRight = null;
		 boolean isNewFragmentLeft = false;
		// Map, qr_scan and quicklinks show only a right pane. Both remembered URIs are cleared, so
		// returning to another tab reloads both panes, and the left fragment is removed even after
		// state has been saved.
		if (tabId.equals("map") || tabId.equals("qr_scan") || tabId.equals("quicklinks")) {
		    lastRightUri = null;  
		    lastLeftUri = null;
			  if (leftFragment != null) {
				  fragmentManager.beginTransaction().remove(leftFragment).commitAllowingStateLoss();
			  }
		}
 
		Uri currentUriLeft =  tabStates.get(tabId).getLeftUri();
		Uri currentUriRight =  tabStates.get(tabId).getRightUri();
		// When pendingUri equals the tab's left URI, the new link went to the left pane; this
		// decides which side gets a history entry.
		if (pendingUri != null) {
			if (pendingUri.equals(currentUriLeft)) {
				 isNewFragmentLeft = true;
				 AppLogger.logInfo( "+++  new Uri on left side");
			} else {
				 AppLogger.logInfo( "+++  new Uri on right side");
			}		
		}

		// A pane whose URI equals the one it last showed is left alone. For example, opening a
		// detail page from a list replaces only the right pane.
		boolean loadFragmentLeft = true;
		boolean loadFragmentRight = true;
        if (currentUriLeft != null) {
            if (lastLeftUri != null && currentUriLeft.equals(lastLeftUri)) {
                loadFragmentLeft = false;
                AppLogger.logInfo("currentUriLeft equals lastUriLeft");
            }
        }

        if (currentUriRight != null) {
            if (lastRightUri != null && currentUriRight.equals(lastRightUri)) {
                AppLogger.logInfo("currentUriRight equals lastUriRight");
                loadFragmentRight = false;
            }
        }

        if (currentUriRight != null) {
            if (currentUriRight.getHost().equals(EyeGuideCFApp.getInstance().specialHost)) {
            }
        }

        // After a configuration change setupLayout has removed both fragments, so both panes must
        // be rebuilt.
        if (configChanging) {
            loadFragmentLeft = loadFragmentRight = true;
        }

        // A back replay always rebuilds the right pane, even if its URI looks unchanged.
        if (skipBackstack) {
            loadFragmentRight = true;
        }


        if (loadFragmentLeft && currentUriLeft != null) {
            try {
                // On a plain tab switch, not a link or a rotation, the side's arguments, extras
                // and history are cleared before the fragment is built.
                if (!configChanging && !startingFragment) {
                    ((NavigationHistory) tabStates.get(tabId)).resetLeftArgs();
                    ((NavigationHistory) tabStates.get(tabId)).resetLeftExtras();
                    ((NavigationHistory) tabStates.get(tabId)).resetLeftHistory();
                }

                Bundle bundle = tabStates.get(tabId).getLeftArgs();
                // The router's fragment must carry an arguments bundle. Any failure is logged and
                // leaves that pane as it was.
                newFragmentLeft = UriRouter.createFragment(currentUriLeft);
                newFragmentLeft.getArguments().putAll(bundle);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        if (loadFragmentRight && currentUriRight != null) {
            try {
                if (!configChanging && !startingFragment) {
                    ((NavigationHistory) tabStates.get(tabId)).resetRightArgs();
                    ((NavigationHistory) tabStates.get(tabId)).resetRightExtras();
                    ((NavigationHistory) tabStates.get(tabId)).resetRightHistory();
                }

                Bundle bundle = tabStates.get(tabId).getRightArgs();
                newFragmentRight = UriRouter.createFragment(currentUriRight);
                newFragmentRight.getArguments().putAll(bundle);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
                
        TabState backStackEntryLeft = null;
        TabHistoryEntry tabEvent = null;
        // A tab change is recorded as the pair of previous and new tab.
        if (!tabId.equals(currentTab)) {
            tabEvent = new TabHistoryEntry(currentTab, tabId);
        }
        TabState  backStackEntryRight = null;

        if (tabId.equals("map") || tabId.equals("qr_scan") || tabId.equals("quicklinks")) {
            leftLayout.setVisibility(View.GONE);
        } else {
            leftLayout.setVisibility(View.VISIBLE);
        }
        if (newFragmentLeft != null)
         {
             // The left pane uses remove plus add, while the right pane below uses replace; both
             // commit normally.
             android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
             if (leftFragment != null) {
                 transaction.remove(leftFragment).add(R.id.left_layout, newFragmentLeft);
             } else {
                 transaction.add(R.id.left_layout, newFragmentLeft);
             }
             leftFragment = newFragmentLeft;
             if (leftFragment instanceof BaseFragment) {
                 ((BaseFragment) leftFragment).setTracked(true);
             }
             // A left history entry is created only when a link opened on the left. Its fallback
             // is the tab's previous left URI.
             if (!configChanging && startingFragment && isNewFragmentLeft) {
                 Uri uri = ((NavigationHistory) tabStates.get(tabId)).getPreviousLeftUri();
                 backStackEntryLeft = new TabState(currentUriLeft, uri, true,tabId, fromLeft);
                 backStackEntryLeft.setExtras(tabStates.get(tabId).getLeftExtras());
                 backStackEntryLeft.setLabel(currentTab);
                 backStackEntryLeft.setVisible(actionBar != null && actionBar.isShowing());
             }
             lastLeftUri = currentUriLeft;
             transaction.commit();
         } else {
             AppLogger.logInfo("onTabChanged fragLeft is null");
        }
      if (newFragmentRight != null) {
                    android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                    if (rightFragment != null) {
                        transaction.replace(R.id.right_layout, newFragmentRight);
                    } else {
                        transaction.add(R.id.right_layout, newFragmentRight);
                    }
                    rightFragment = newFragmentRight;
                    // A right history entry is created only when a link opened on the right and
                    // the new fragment is not the ImageFragment.
                    if (!newFragmentRight.getClass().equals(ImageFragment.class) && !configChanging && startingFragment && !isNewFragmentLeft) {
                        Uri uri = tabStates.get(tabId).getPreviousRightUri();
                        backStackEntryRight = new TabState(currentUriRight, uri,false, tabId, fromLeft);
                        backStackEntryRight.setExtras(((NavigationHistory)tabStates.get(tabId)).getRightExtras());
                        backStackEntryRight.setLabel(currentTab);
                        backStackEntryRight.setVisible(actionBar.isShowing());
                    }
                    lastRightUri = currentUriRight;
                    transaction.commit();

                } else {
                    AppLogger.logInfo("onTabChanged fragRight is null");
                }


        // Tab changes are pushed only for user tab switches, not for links or back replays.
        if (!startingFragment && !skipBackstack && tabEvent != null) {
            backStack.push(tabEvent);
            AppLogger.logInfo("backstack push tabevent");
        }

        // An entry equal to the top of the stack is not pushed again.
        if (!skipBackstack && backStackEntryLeft != null && (backStack.isEmpty() || (!backStack.isEmpty() && !backStack.peek().equals(backStackEntryLeft)))) {
            backStack.push(backStackEntryLeft);
            AppLogger.logInfo("backstack push " + backStackEntryLeft.getUri().toString());
        }

        if (backStackEntryRight != null) {
            // Opening another right-pane page from the left in the same tab pops the earlier
            // right-pane entries and passes their fallback on. For example, list, then detail A,
            // then detail B leaves one entry whose fallback is the page before A, so a single back
            // press skips A.
            if (!backStack.isEmpty() && fromLeft && !skipBackstack) {
                while (!backStack.isEmpty() && backStack.peek() instanceof TabState) {
                    if (!((TabState) backStack.peek()).isStartLeft() && tabId.equals(currentTab)) {
                        TabState tabState = ((TabState) backStack.pop());
                        backStackEntryRight.setFallbackUri(tabState.getFallbackUri());
                        AppLogger.logInfo("backstack remove 5 " + tabState.getUri().toString());

                    } else {
                        break;
                    }
                }
            }
        }
        if (!skipBackstack && backStackEntryRight != null && (backStack.isEmpty() || (!backStack.isEmpty() && !backStack.peek().equals(backStackEntryRight)))) {
            backStack.push(backStackEntryRight);
            AppLogger.logInfo("backstack push " + backStackEntryRight.getUri().toString());
        }

    }

	/**
	 * Shows a tab's current URI in the single left container. The arguments come from the side
	 * marked active, and a history entry is recorded for link navigations.
	 */
	private void switchSinglePaneTab(String tabId) {
		Fragment newFragmentLeft = null;
		boolean	isPrimary = tabStates.get(tabId).isLeftActive();
		Uri currentUriPrimary =  tabStates.get(tabId).getCurrentUri();
		boolean loadFragmentLeft = true;
      // An unchanged current URI is not rebuilt unless a configuration change forces it.
      if (currentUriPrimary != null) {
          if (lastTabUri != null && currentUriPrimary.equals(lastTabUri)){
              AppLogger.logInfo("currentUriRight equals lastUriRight");
              loadFragmentLeft = false;
          }
      }

      if (configChanging) {
    	  loadFragmentLeft = true;
       }

      leftLayout.setVisibility(View.VISIBLE);
        if (loadFragmentLeft && currentUriPrimary != null) {
          try {
              Bundle bundle;
              // isLeftActive selects whose arguments, extras and history are reset and passed on,
              // even though the fragment always goes into the left container.
              if (isPrimary) {
                  if (!configChanging && !startingFragment) {
                      ((NavigationHistory) tabStates.get(tabId)).resetLeftArgs();
                      ((NavigationHistory) tabStates.get(tabId)).resetLeftExtras();
                      ((NavigationHistory) tabStates.get(tabId)).resetLeftHistory();
                  }
                  bundle = tabStates.get(tabId).getLeftArgs();
              } else {
                  if (!configChanging && !startingFragment) {
                      ((NavigationHistory) tabStates.get(tabId)).resetRightArgs();
                      ((NavigationHistory) tabStates.get(tabId)).resetRightExtras();
                      ((NavigationHistory) tabStates.get(tabId)).resetRightHistory();
                  }
                  bundle = tabStates.get(tabId).getRightArgs();
              }

            newFragmentLeft = UriRouter.createFragment(currentUriPrimary);
            newFragmentLeft.getArguments().putAll(bundle);

          } catch (Exception e) {
              AppLogger.logException(e);
          }
        }


         // canGoBack marks a replay from another tab with dontChangeTab. The fragment is then
         // built but not swapped in, because the following tab switch loads the content. The key
         // is removed so it does not stay in the arguments.
         boolean changeTab = true;
        if (newFragmentLeft != null) {
        	// no change to other tab stack but to same tab
            if (newFragmentLeft.getArguments().containsKey("dontChangeTab")) {
            	newFragmentLeft.getArguments().remove("dontChangeTab");
            	changeTab = false;
            }
        } 

        // only when not navigating back
       	if (!skipBackstack) {
       		if (leftFragment instanceof BaseFragment) {
           	 ((BaseFragment) leftFragment).onRefresh();	
           }
       	}

        TabHistoryEntry tabEvent = null;
        if (!tabId.equals(currentTab)) {
        	tabEvent = new TabHistoryEntry(currentTab, tabId);
        }
        
         TabState  backStackEntryLeft = null;

         if (newFragmentLeft != null) {
             if (changeTab) {
                 if (leftFragment != null) {
                     android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                     transaction.remove(leftFragment);
                     transaction.add(R.id.left_layout, newFragmentLeft);
                     transaction.commitAllowingStateLoss();
                 } else {
                     android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                     transaction.add(R.id.left_layout, newFragmentLeft);
                     transaction.commitAllowingStateLoss();
                 }
                 leftFragment = newFragmentLeft;
             }
             if (leftFragment instanceof BaseFragment) {
                 ((BaseFragment) leftFragment).setTracked(true);
             }

             // For a link into another tab, the fallback is that tab's previous URI and the extras
             // come from the old tab's left arguments. Within the same tab, the fallback is the
             // page being replaced (lastTabUri).
             if (!configChanging && startingFragment) {
                 if (!currentTab.equalsIgnoreCase(tabId)) {
                     Uri uri = tabStates.get(tabId).getPreviousUri();
                     backStackEntryLeft = new TabState(currentUriPrimary, uri,true, tabId, fromLeft);
                     backStackEntryLeft.setExtras(tabStates.get(currentTab).getLeftArgs());
                     backStackEntryLeft.setLabel(currentTab);
                     backStackEntryLeft.setVisible(actionBar != null && actionBar.isShowing());
                 } else {
                     backStackEntryLeft = new TabState(currentUriPrimary, lastTabUri,true, tabId, fromLeft);
                     backStackEntryLeft.setExtras(tabStates.get(tabId).getLeftExtras());
                     backStackEntryLeft.setLabel(currentTab);
                     backStackEntryLeft.setVisible(actionBar != null && actionBar.isShowing());
                 }

             }
             // The pane URI matching the active side is updated as well, so cleanupBackStack and
             // the dual-pane checks see the page now shown.
             if (isPrimary) {
                 lastLeftUri = currentUriPrimary;
             } else {
                 lastRightUri = currentUriPrimary;
             }
             lastTabUri = currentUriPrimary;
             ((NavigationHistory) tabStates.get(tabId)).setCurrentUri(lastTabUri);
         } else {
             AppLogger.logInfo("onTabChanged fragLeft is null");
         }

        if (!startingFragment && !skipBackstack && tabEvent != null) {
            backStack.push(tabEvent);
            AppLogger.logInfo("backstack push tabevent");
        }

        // An entry equal to the top of the stack is skipped; because defaultFlag is false, no
        // extra null entry follows.
        if (!skipBackstack && backStackEntryLeft != null && (backStack.isEmpty() || (!backStack.isEmpty() && !backStack.peek().equals(backStackEntryLeft)))) {
            backStack.push(backStackEntryLeft);
            if (defaultFlag) {
                backStack.push(null);
            }
            AppLogger.logInfo("backstack push " + backStackEntryLeft.getUri().toString());
        }

	}

	/**
	 * Picks the active side before a single-pane switch. This happens only when both URIs exist: a
	 * right page on the image host makes the left page active, and a favorites back replay of the
	 * left URI does the same.
	 */
	private void prepareTab(String tabId) {
		Uri currentUriPrimary =  tabStates.get(tabId).getLeftUri();
		Uri currentUriSecondary =  tabStates.get(tabId).getRightUri();
		if (currentUriPrimary == null || currentUriSecondary == null) {
			return;
		}
		if (currentUriSecondary.getHost().equalsIgnoreCase("image")) {
			tabStates.get(tabId).setLeftActive(true);
		}
		if (tabId.equalsIgnoreCase("favorites")) {
			if (skipBackstack && pendingUri != null && pendingUri.equals(currentUriPrimary)) {
				tabStates.get(tabId).setLeftActive(true);
			}
		}

	}

	/**
	 * The hall plan in either pane, or a tablet, lets the sensor rotate the screen; otherwise the
	 * screen is locked to portrait. A phone showing the hall plan in landscape hides the tab bar
	 * to leave room for the plan.
	 */
	private void updateOrientation() {
		if (leftFragment != null &&  (leftFragment instanceof HallPlanFragment) ) {
			sensorOrientation = true;
		} else if (rightFragment != null &&  (rightFragment instanceof HallPlanFragment) ) {
			sensorOrientation = true;
		} else {
			sensorOrientation = false;
		}
		if (isTablet() || sensorOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            AppLogger.logInfo("setOrientation sensor");
		} else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            AppLogger.logInfo("setOrientation portrait");
		}

        if (!isTablet() && sensorOrientation && lastOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			tabWidget.setVisibility(View.GONE);
		} else {
            tabWidget.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Configuration changes delivered here rebuild the layout in place. configChanging is set
     * before setupLayout so initTabs keeps each tab's history and the switch methods reload both
     * panes; the options menu is then rebuilt for the new fragments.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        lastOrientation = newConfig.orientation;
        Display actDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        AppLogger.logInfo("getRotation " + actDisplay.getRotation());
        rotation = actDisplay.getRotation();
        configChanging = true;
        // setupLayout shows the intent's banner; the page's banner is shown again after it.
        String pageBannerId = bannerId, pageBannerLink = bannerLink;
        setupLayout();
        showBanner(pageBannerId, pageBannerLink);
        android.support.v4.app.ActivityCompat.invalidateOptionsMenu(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the display rotation last read, or -1 before initUi.
     */
    @Override
    public int getPosition() {
        return rotation;
    }

    public Fragment getLeftFragment() {
        return leftFragment;
    }

    /**
     * Reports the dual-pane flag set in setupLayout.
     */
    @Override
    public boolean isAtRoot() {
       return dualPane;
    }

    /**
     * Back handling. With an empty stack, the first press shows the quit toast and the second
     * finishes. Otherwise one record is popped and replayed with skipBackstack set, so the replay
     * adds no history; the stack is then trimmed. It always returns true.
     */
    @Override
    public boolean canGoBack() {
        if (backStack.empty()) {
            if (exitPending) {
                exitPending = false;
                Toast.makeText(this, getString(R.string.quit_message), Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        } else {
            skipBackstack = true;
            // The stack holds only BaseTabState records, so the cast covers both the tab entries
            // and the page entries.
            BaseTabState state = (BaseTabState) backStack.pop();
            if (state instanceof TabHistoryEntry) {
                String tabId = ((TabHistoryEntry) state).getTabId();
                if (!tabHost.getCurrentTabTag().equals(tabId)) {
                    tabHost.setCurrentTabByTag(tabId);
                }
            } else {
                TabState tabState = (TabState) state;
                String label = tabState.getLabel();
                // A fallback equal to the image URI marks an entry whose replay may need a second
                // step below.
                boolean companyFragment = tabState.getFallbackUri().equals(IntentFactory.imageUri());
                if (actionBar != null) {
                    if (tabState.isVisible()) {
                        actionBar.show();
                    } else {
                        actionBar.hide();
                    }
                }
                Bundle bundle = tabState.getExtras();
                // The replayed fragment receives markers saying that it is restored and reached by
                // back.
                bundle.putString(EyeGuideCFApp.getInstance().keyRestored, "true");
                bundle.putString(EyeGuideCFApp.getInstance().keyFromBack, "true");
                tabState.setExtras(bundle);
                if (tabState.getExtras().containsKey("index_list_search")) {

                }

                // The entry's label is the tab that was shown when it was recorded. If another tab
                // is current, the page is built without swapping it in, and the switch to the
                // label tab shows it.
                if (!tabHost.getCurrentTabTag().equals(label)) {
                    tabState.getExtras().putBoolean("dontChangeTab", true);
                }

                openHistoryEntry(tabState);
                if (!tabHost.getCurrentTabTag().equals(label)) {
                    // openHistoryEntry ended in onTabChanged, which cleared skipBackstack, so it
                    // is set again for this tab switch.
                    skipBackstack = true;
                    tabHost.setCurrentTabByTag(label);
                } else if (dualPane && companyFragment && !backStack.isEmpty() && backStack.peek() instanceof TabState) {
                    TabState stateRemove = (TabState) backStack.peek();
                    if (stateRemove.getTabId().equals(stateRemove.getLabel()) && stateRemove.getTabId().equals(tabHost.getCurrentTabTag())) {
                        AppLogger.logInfo("pressBack image special");
                        backStack.pop();
                        Bundle bundleRemove = stateRemove.getExtras();
                        bundleRemove.putString(EyeGuideCFApp.getInstance().keyRestored, "true");
                        bundleRemove.putString(EyeGuideCFApp.getInstance().keyFromBack, "true");
                        stateRemove.setExtras(bundleRemove);
                        skipBackstack = true;
                        openHistoryEntry(stateRemove);
                    }
                }
            }
            cleanupBackStack();
        }
        return true;
    }

    /**
     * Leaves backStack unchanged; its only effect is to refresh the adapter when the left fragment
     * is an IndexableListFragment.
     */
    @Override
    public void clearBackStack() {
        if (leftFragment != null) {
            if (leftFragment instanceof IndexableListFragment) {
                ((IndexableListFragment) leftFragment).refreshAdapter();
            }
        }
    }

}
