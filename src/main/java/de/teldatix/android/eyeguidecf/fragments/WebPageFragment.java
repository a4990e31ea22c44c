/*
 * Displays one page in a WebView, chosen from the fragment uri in createContentView. App-scheme
 * uris are routed by host to a local web file, an external address or inline HTML, http and https
 * uris load as external pages, and other uris resolve to files. Helpers in this package get the
 * fragment as owner and read its package-visible fields such as webView, pageTitle, externalUrl
 * and uri. While shown it publishes a favorites item whose icon follows the bookmark status of the
 * current URL, plus a settings item; onHide and onDestroy disable both. On the home page onStart
 * also handles the BLE service opt-in and starts an RSS count.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.UniqueItem;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.IntentFactory;
import de.teldatix.android.eyeguidecf.views.BackloadImageView;

import java.net.URLEncoder;
import java.util.HashMap;

public class WebPageFragment extends BaseFragment  {
	
	WebView webView;	
	Context context;	
	String pageTitle;
	private String pageUrl;
    String externalUrl;
	Handler handler;
	boolean hasInitialized = false;
	/**
	 * Set when the arguments contain the start-host key; such pages count as home pages and are
	 * not tracked by WebPageChromeClient.
	 */
	boolean isIhomeRequested = false;
	/**
	 * Taken from the index query parameter; when true a favorites menu selection is not handled.
	 */
	private boolean favoritesDisabled = false;
	private boolean zoomEnabled = false;
	/**
	 * Taken from the bookmark-disabled parameter; when true updateFavoriteItem disables an
	 * existing favorites item instead of refreshing it.
	 */
	private boolean skipFavorites = false;
	private UniqueItem favoriteItem;
	private UniqueItem settingsItem;
	
	private String overlayText;

	/**
	 * Reset to empty for each created view; for abstracts pages it holds the word-highlight
	 * parameter, which is null when absent.
	 */
	String pageTag;
	private BackloadImageView overlay;
	boolean isQuicklinks = false;
    private boolean isHomePage=false;

	final Runnable scrollDownTask = new ScrollDownRunnable(this);
	private final Runnable scrollUpTask = new ScrollUpRunnable(this);

	/**
	 * Without a network connection no count task is started.
	 */
	private void startRssCountTask() {
		if (EyeGuideCFApp.getInstance().isNetworkAvailable()) {
			RssCountTask task = new RssCountTask(this);
			task.execute();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// check for ihome and if bluetooth should be activated and activate if it wasn't already
        if (isHomePage) {
            if (EyeGuideCFApp.getInstance().isDemoMode()) {
                // read the stored choice for the BLE service
                String bleBeaconMode = EyeGuideCFApp.getInstance().getPref("bleServiceEnabled", (String)null);
                // Null means no choice is stored yet and "1" means enabled; any other stored
                // value, such as the "0" written by BleEnableNoListener, does nothing here.
                if (bleBeaconMode == null) {
                    // the user has not yet decided what to do - this requires user interaction
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.bleb_title));
                    builder.setMessage(getString(R.string.bleb_message));
                    builder.setPositiveButton(R.string.yes_text, new BleEnableYesListener(this));
                    builder.setNegativeButton(R.string.no_text, new BleEnableNoListener(this));
                    // Not cancelable, so the dialog closes only through a button, and each
                    // button's listener stores a choice, so the question is not asked again.
                    builder.setCancelable(false);
                    builder.show();
                } else if (bleBeaconMode.equals("1")) {
                    // the BLE service was enabled by the user
                    if (EyeGuideCFApp.getInstance().isBluetoothEnabled() == false) {
                        // bluetooth is not enabled so we need to ask the user to enable it
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivity(enableBtIntent);
                    } else {
                        EyeGuideCFApp.getInstance().flushCaches();
                    }
                }
            }
        }
        // Runs for every home page, whether or not demo mode applies.
        if (isHomePage) {
            startRssCountTask();
        }

    }

    /**
     * The current URL is stripped of tracking, URL-encoded and quote-escaped exactly as
     * addToFavorites stores it, so the status lookup matches stored bookmarks. The status becomes
     * an icon resource id, which travels in the item's count; an exception during lookup skips the
     * update.
     */
    final void updateFavoriteItem() {
        if (!skipFavorites) {
            if(webView != null && webView.getUrl() != null) {
                String url;
                try {
                    url = escapeQuotes(URLEncoder.encode(
                        IntentFactory.stripTracking(webView.getUrl()), "UTF-8"));
                    int status = DatabaseManager.INSTANCE.getFavoriteStatusByUrl(url);
                    int resid = AppUtils.getBookmarkIcon(status);
                    if (favoriteItem == null) {
                        favoriteItem = new UniqueItem(R.id.default_menu_add_to_favorites, resid, true, instanceId, "addToFavorites");
                    } else {
                        favoriteItem.setCount(resid);
                        favoriteItem.setEnabled(true);
                    }
                    listener.showItem(favoriteItem);
                } catch (Exception e) {
                }
            } else {
                if(webView == null) {
                }
                if(webView != null && webView.getUrl() == null) {
                }
            }
        } else {
            if (favoriteItem != null) {
                favoriteItem.setEnabled(false);
                listener.showItem(favoriteItem);
            }
        }
    }

    /**
     * The item is created enabled but set to disabled before every publish, so the listener only
     * receives it disabled; nothing is published while uri is null.
     */
    private void updateSettingsItem() {
        if (uri != null) {
          if (settingsItem == null) {
              settingsItem = new UniqueItem(R.id.default_menu_settings, true, instanceId, "settings");
          }
            settingsItem.setEnabled(false);
          listener.showItem(settingsItem);
        }
    }

	/**
	 * Bookmarks the current page if it is not stored yet, then flips its favorite status with
	 * (status + 1) % 2, so 0 becomes 1 and 1 becomes 0, and republishes both menu items.
	 */
	private void addToFavorites() {
		try {
			String url = escapeQuotes(URLEncoder.encode(
					IntentFactory.stripTracking(webView.getUrl()), "UTF-8"));
			// Overwrites the shared pageTitle field with its encoded form; WebPageChromeClient
			// sets the raw title again on the next title update.
			pageTitle = escapeQuotes(URLEncoder.encode(pageTitle, "UTF-8"));

			// Checked after encoding: an empty URL or title stores nothing and leaves the status
			// unchanged.
			if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pageTitle)) {
				return;
			}

            if (!DatabaseManager.INSTANCE.isBookmarked(url)) {
                DatabaseManager.INSTANCE.addBookmark(url, pageTitle);
                Toast.makeText(getActivity(), R.string.add_to_favorites_success, Toast.LENGTH_LONG).show();
            }
            int status = DatabaseManager.INSTANCE.getFavoriteStatusByUrl(url);
            DatabaseManager.INSTANCE.updateFavoriteStatusByUrl(url, (status + 1) % 2);
            updateFavoriteItem();
            updateSettingsItem();

		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * Doubles each single quote, so it's becomes it''s.
	 */
	private String escapeQuotes(String str) {
		return str.replaceAll("\'", "''");
	}

	/**
	 * Rejects a path when any segment, after percent-decoding and trimming, is "..", with slash
	 * and backslash both treated as separators. For example "a/%2E%2E/b" decodes to "a/../b" and
	 * fails; a null path passes.
	 */
	private static boolean staysInWebFolder(String path) {
		if (path == null) {
			return true;
		}
		String decoded = Uri.decode(path);
		for (String segment : decoded.split("[/\\\\]")) {
			if (segment.trim().equals("..")) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	protected boolean showsLoadingDialog() {
		return false;
	}

    /**
     * Publishes existing items as disabled; items never created are skipped.
     */
    @Override
    protected void onHide() {
        if (favoriteItem != null) {
            favoriteItem.setEnabled(false);
            listener.showItem(favoriteItem);
        }
        if (settingsItem != null) {
            settingsItem.setEnabled(false);
            listener.showItem(settingsItem);
        }
    }

	@Override
	protected boolean needsPreload() {
		return false;
	}

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup v,
            Bundle savedInstanceState) {
        View web = inflater.inflate(R.layout.fragment_webview, v, false);
        webView = (WebView) web.findViewById(R.id.web_fragment_webview);
        pageTag = "";
        context = getActivity();
        Bundle args = getArguments();
        handler = new Handler();
        // Arguments are required; without them an IllegalArgumentException is thrown before any
        // page is chosen.
        if (args == null) {
            throw new IllegalArgumentException("args must not be null");
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("Android");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        if (args.containsKey(EyeGuideCFApp.getInstance().uriHostCatStart)) {
            isIhomeRequested = true;
        }

        // is the favorites icon still shown or do we want to hide it?
        skipFavorites = IntentFactory.isTrue(uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamBookmarkDisabled));

        // favoritesDisabled only affects menu selection, while skipFavorites above controls
        // whether the item is shown.
        favoritesDisabled = IntentFactory.isTrue(uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamIsIndex));
        // Only the presence of the parameter counts, so any value, even an empty one, enables
        // zoom.
        zoomEnabled = uri.getQueryParameter("zoomEnabled") != null;

        String scheme = uri.getScheme();
        String host = uri.getHost();
        String fragment = uri.getFragment();
        
        // isHomePage becomes true for an ihome.html last segment or when the start-host key is in
        // the arguments.
        if (uri.getLastPathSegment() != null) {
            isHomePage = uri.getLastPathSegment().equals("ihome.html");
        }
        isHomePage = isHomePage || isIhomeRequested;

        String data = null;

        if (!TextUtils.isEmpty(scheme)) {
            // For the app's own scheme the host selects the source, so such uris need a host.
            if (scheme.equals(EyeGuideCFApp.getInstance().uriScheme)) {
            	
                // switch here to the proper path
                if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostAbstracts)) {
                    // A path that fails staysInWebFolder leaves pageUrl unset, and with no
                    // externalUrl or data nothing is loaded below.
                    String path = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamPath);
                    pageTag = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamWordHighlight);
                    if (staysInWebFolder(path)) {
                        pageUrl = "file://" + FileStorage
                                .INSTANCE.getWebFilePath(path);
                    }
                } else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostWebview)) {
                    // title is the base-class field, set from the title parameter.
                    title = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamTitle);
                    String htmlPage = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamHtmlPage);
                    if (htmlPage != null) {
                        if (htmlPage.startsWith("file://")) {
                            pageUrl = htmlPage;
                        } else {
                            externalUrl = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamHtmlPage);
                        }
                    } else {
                    	// no htmlpage param so we get data param and display that
                        data = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamWebviewContent);
                        // Percent-encoded because loadData with no base64 encoding reads its
                        // content as URL-encoded.
                        if (data != null) {
                            data = Uri.encode(data);
                        }
                    }
                } else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().uriHostCatStart)) {
                    // the start host loads ihome.html
                    pageUrl = "file://" + FileStorage
                            .INSTANCE.getWebFilePath("ihome.html");
                }
            } else if (scheme.equals("http") || scheme.equals("https")) {
                // web pages are loaded as external pages
                externalUrl = uri.toString();
            } else {
                // file uris load as given; any other scheme, like a uri without scheme, is passed
                // to FileStorage as a path inside the web folder.
                if (scheme.equals("file")) {
                    // external file
                    pageUrl = uri.toString();
                } else {
                    // internal file
                    pageUrl = "file://" + FileStorage
                            .INSTANCE.getWebFilePath(uri.toString());
                }
            }
        } else {
            // internal file
            pageUrl = "file://" + FileStorage.INSTANCE.getWebFilePath(uri.toString());
        }
        // check to see if imported external Web Page
        if (!TextUtils.isEmpty(externalUrl)) {
            // An external address takes precedence: pageUrl is cleared so the load below takes the
            // external branch, and the incoming uri's fragment is appended after "#".
            pageUrl = "";
            if (!TextUtils.isEmpty(fragment)) {
                externalUrl = externalUrl + "#" + fragment;
            }
        }
        // Quicklinks pages get no spinner and load at initial scale 1; every other page shows the
        // spinner.
        if (!TextUtils.isEmpty(pageUrl) && pageUrl.contains("quicklinks.html")) {
            isQuicklinks = true;
        } else {
            showSpinner();
        }

        uri.getQueryParameter("encoding");

        // Both clients get this fragment as owner and read the fields set above, so those fields
        // are filled in first.
        webView.setWebViewClient(new WebLinkHandler(this));
        webView.setWebChromeClient(new WebPageChromeClient(this));
        if (zoomEnabled) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
        }

        // Loading order is pageUrl, then externalUrl, then inline data; if all three are empty
        // nothing is loaded.
        if (!TextUtils.isEmpty(pageUrl)) {
            HashMap<String, String> headers = new HashMap<>();
            if (isQuicklinks) {
                webView.setInitialScale(1);
            }
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.loadUrl(pageUrl, headers);
            if (isQuicklinks) {
            }
            // A background image parameter places a BackloadImageView behind the page. The WebView
            // gets a fully transparent background, and software rendering from API 11 on. The
            // overlay goes in at index 0 of the container, so it draws beneath the WebView.
            overlayText = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamBgImage);
            if (!TextUtils.isEmpty(overlayText)) {
                overlay = new BackloadImageView(this.getActivity(), overlayText);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                overlay.setLayoutParams(params);

                webView.setBackgroundColor(0x00000000);

                if (Build.VERSION.SDK_INT >= 11) {
                    webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                }

                RelativeLayout container = (RelativeLayout)web
                        .findViewById(R.id.web_fragment_container);
                if (container != null) {
                    container.addView(overlay, 0);
                }
            }
        } else if (!TextUtils.isEmpty(externalUrl)) {
            // External pages always get zoom controls and overview layout, whatever zoomEnabled
            // says.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

            if (externalUrl.startsWith("http")) {
            }
            webView.loadUrl(externalUrl);
        } else if (!TextUtils.isEmpty(data)) {
            webView.loadData(data, "text/html; charset=utf-8", null);
        }
        return web;
    }

	/**
	 * Cancels the overlay's image loading; onResume starts it again, so loading only runs between
	 * onResume and onStop.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (overlay != null) {
			overlay.cancelBackload();
		}
	}
	
    @Override
    public void setupMenu(Menu menu) {
        updateFavoriteItem();
        updateSettingsItem();
    }

    /**
     * When favoritesDisabled is set the favorites id falls through, does not match settings and is
     * reported as not consumed.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        boolean consumed = true;
        if (!favoritesDisabled && item.getItemId() == R.id.default_menu_add_to_favorites) {
            addToFavorites();
        }  else if (item.getItemId() == R.id.default_menu_settings) {
            listener.openLink(IntentFactory.settingsUri(), false);
        } else {
            consumed = false;
        }
        return consumed;
    }

    /**
     * Refreshes both menu items on every resume and restarts the overlay loading that onStop
     * cancelled.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateFavoriteItem();
        updateSettingsItem();
        if (overlay != null) {
            AppLogger.logInfo("FavoritesFrag start backloader");
            overlay.startBackload();
        }
    }

	/**
	 * Runs onHide so the listener receives both items disabled; an exception there is logged and
	 * does not stop destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
        try {
            onHide();
        } catch (Exception e) {
            AppLogger.logClassError(getClass(), e);
        }
	}


}
