/*
 * Shows the favorites start page, a local HTML file in a JavaScript-enabled WebView, and fills in
 * per-type favorite counts. loadCounts reads the counts from the database into the fragment's
 * fields, and renderCounts pushes them into the page through a javascript: URL. The page load and
 * the preload can finish in either order, so counts are rendered both in onPreloadComplete and in
 * the web client's page-finished callback once fragmentShown is set. reloadCounts repeats the load
 * and render through a background task. An optional background image sits behind the transparent
 * page, and its backloading is started and cancelled with the fragment's lifecycle and visibility.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import de.teldatix.android.eyeguidecf.AppConfig;
import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.EntityKey;
import de.teldatix.android.eyeguidecf.data.model.ItemType;
import de.teldatix.android.eyeguidecf.util.DialogFactory;
import de.teldatix.android.eyeguidecf.views.BackloadImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FavoritesHomeFragment extends BasePreferenceFragment {
    static boolean debugLog = false;
    WebView webView;
    private BackloadImageView adView;

    private String favoritesUrl;

    /**
     * Every count starts at -1 until loadCounts runs. Each *Count field holds the status 1
     * favorites of one item type, and the matching *Comp field holds the status 2 ones.
     */
    long companyCount = -1;
    long talkCount = -1;
    long bookmarkCount = -1;
    long productCount = -1;
    long brandCount = -1;
    long infoCount = -1;
    long companyComp = -1;
    long talkComp = -1;
    long productComp = -1;
    long bookmarkComp = -1;
    long brandComp = -1;
    long infoComp = -1;

    /**
     * The web client sets pageFinished when the page finishes loading. fragmentShown is set only
     * after preload has filled the counts, and it gates the client's render.
     */
    boolean pageFinished = false;
    boolean fragmentShown = false;

    /**
     * Runs twelve database counts, one for each pairing of status 1 or 2 with an item type.
     * FavCountTask calls this on a background thread, while preload calls it directly.
     */
    final void loadCounts() {

        companyCount = DatabaseManager.INSTANCE.countFavoritesWithStatus(1, ItemType.COMPANY);
        talkCount = DatabaseManager.INSTANCE.countFavoritesWithStatus(1, ItemType.TALK);
        bookmarkCount = DatabaseManager.INSTANCE.countFavoritesWithStatus(1, ItemType.BOOKMARK);
        productCount = DatabaseManager.INSTANCE.countFavoritesWithStatus(1, ItemType.PRODUCT);
        brandCount = DatabaseManager.INSTANCE.countFavoritesWithStatus(1, ItemType.BRAND);
        infoCount = DatabaseManager.INSTANCE.countFavoritesWithStatus(1, ItemType.INFO);
        companyComp = DatabaseManager.INSTANCE.countFavoritesWithStatus(2, ItemType.COMPANY);
        talkComp = DatabaseManager.INSTANCE.countFavoritesWithStatus(2, ItemType.TALK);
        productComp = DatabaseManager.INSTANCE.countFavoritesWithStatus(2, ItemType.PRODUCT);
        bookmarkComp = DatabaseManager.INSTANCE.countFavoritesWithStatus(2, ItemType.BOOKMARK);
        brandComp = DatabaseManager.INSTANCE.countFavoritesWithStatus(2, ItemType.BRAND);
        infoComp = DatabaseManager.INSTANCE.countFavoritesWithStatus(2, ItemType.INFO);
    }

    /**
     * Each setFavCount call gets a page key, the status 1 count and the sum of both statuses. For
     * example, companyCount 3 and companyComp 2 send setFavCount('company','3','5'). Talks go
     * under the key 'lecture'. Before loadCounts the pair -1,-1 is sent as '-1','-2'. Call this on
     * the main thread, because it drives the WebView.
     */
    void renderCounts(final WebView webView) {
        webView.loadUrl("javascript: setFavCount('company','" + companyCount + "','" + (companyCount + companyComp) + "'); setFavCount('lecture','" + talkCount + "','" + (talkCount + talkComp) + "');"
                + " setFavCount('bookmark','" + bookmarkCount + "','" + (bookmarkCount + bookmarkComp) + "'); setFavCount('brand','" + brandCount + "','" + (brandCount + brandComp) + "');"
                + " setFavCount('info','" + infoCount + "','" + (infoCount + infoComp) + "'); setFavCount('product','" + productCount + "','" + (productCount + productComp) + "');");
    }

    @Override
    protected boolean showsLoadingDialog() {
        return false;
    }


    @Override
    protected void preload() {
        // Counts are loaded before fragmentShown is set, so the page-finished callback renders
        // only after the fields hold database values.
        loadCounts();
        fragmentShown = true;
    }

    @Override
    protected void onPreloadComplete() {
        // If the page is still loading, this call may arrive before the page can take it; the
        // page-finished callback renders again in that case.
        renderCounts(webView);
    }

    @Override
    public void onContentShown() {
        AppLogger.logInfo("FavoritesFrag adDialogShow");
        // Backloading of the background image is cancelled while the content is shown and
        // restarted when it is hidden.
        if (adView != null) {
            adView.cancelBackload();
        }
    }

    @Override
    public void onContentHidden() {
        AppLogger.logInfo("FavoritesFrag adDialogClose");
        if (adView != null) {
            AppLogger.logInfo("FavoritesFrag start backloader");
            adView.startBackload();
        }
    }

    /**
     * Does nothing until createContentView has set the web view. Otherwise the counts are reloaded
     * off the main thread and rendered when the task completes.
     */
    public void reloadCounts() {
        if (webView != null) {
            (new FavCountTask(this, webView)).execute();
        }
    }

    @Override
    protected boolean needsPreload() {
        return true;
    }


    @Override
    public Dialog createDialog(int id) {
        // Only id 11 produces a dialog; every other id returns null.
        switch (id) {
            case 11:
                return DialogFactory.INSTANCE.createDialog(getActivity());
        }
        return null;
    }

    @Override
    protected View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = (WebView) rootView.findViewById(R.id.web_fragment_webview);
        // The page is loaded as a file URL from the app's web file storage.
        favoritesUrl = "file://" + FileStorage.INSTANCE.getWebFilePath("favorites.html");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new FavoritesWebViewClient(this));

        webView.setBackgroundColor(0x00000000);
        preferences = EyeGuideCFApp.getInstance().getPrefs();
        webView.loadUrl(favoritesUrl);

        // The background image is added only when one is configured, and the web view is made
        // transparent so the image shows through.
        if (!TextUtils.isEmpty(AppConfig.favoritesBgImage)) {
            adView = new BackloadImageView(getActivity(), AppConfig.favoritesBgImage);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            adView.setLayoutParams(params);

            webView.setBackgroundColor(Color.TRANSPARENT);

            // setLayerType exists only from API 11 on, so older devices keep the default layer.
            if (Build.VERSION.SDK_INT >= 11) {
                webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }

            RelativeLayout webContainer = (RelativeLayout) rootView.findViewById(R.id.web_fragment_container);
            if (webContainer != null) {
                // Index 0 puts the image first in the container's drawing order, so it is drawn
                // behind the web view.
                webContainer.addView(adView, 0);
            }
        }
        return rootView;
    }

    @Override
    public void onStop() {
        // Backloading is cancelled on stop and restarted in onResume.
        super.onStop();
        if (adView != null) {
            adView.cancelBackload();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The configured banner destination is URL-decoded as UTF-8 and registered with the
            // listener as a page entry for this instance. If decoding fails, the exception is only
            // logged and no page is added, but backloading still starts below.
            String label = URLDecoder.decode(AppConfig.favoritesBannerDest, "UTF-8");
            pageRequest = new EntityKey(AppConfig.favoritesBanner, label, instanceId);
            listener.addPage(pageRequest);
        } catch (UnsupportedEncodingException e) {
            AppLogger.logException(e);
        }

        if (adView != null) {
            AppLogger.logInfo("FavoritesFrag start backloader");
            adView.startBackload();
        }
    }


}
