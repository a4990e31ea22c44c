/*
 * Process-wide Application object that other code reaches through the static getInstance. onCreate
 * reads the URI scheme, host and parameter names from string resources and publishes the instance.
 * It then creates the preferences, the data installer, the navigation stack and a bitmap cache
 * sized to one sixth of the maximum heap. initConfig runs separately, afterwards: it loads three
 * plist files through FileStorage, resolves update URLs (a one-shot override saved in preferences
 * beats the plist), calls Analytics.init and copies settings into AppConfig statics. Preferences,
 * plists and the cache are shared state, and many accessors are synchronized on the instance.
 */
package de.teldatix.android.eyeguidecf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import de.teldatix.android.eyeguidecf.activities.BaseActivity;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.update.DataInstaller;
import de.teldatix.android.eyeguidecf.update.PackType;
import de.teldatix.android.eyeguidecf.util.Analytics;
import de.teldatix.android.eyeguidecf.util.Plist;
import de.teldatix.android.eyeguidecf.image.PageTimer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class EyeGuideCFApp extends Application {
	
	// Routing Path Parts
	 public  String uriParamChannelId;
	 /**
	  * Each uriParam and uriHost field stays null until onCreate reads it from a string resource.
	  */
	 public String uriParamProductId;
	 
	 public  String uriParamThemeId;
	 public  String uriParamThemeName;
	 
	 public  String uriParamMapId;
	 public  String uriParamMapElement;
	 
	 public String uriParamStand;
	 public String uriParamTitle;
	 public String uriParamPersistentId;
	 
	 public String uriParamHtmlPage;
	 
	 public String uriParamLocationStand;
	 public String uriParamTour;
	 public String uriParamPath;
	 
	 public String uriParamId;
	 public String uriParamCompanyId;
	 
	 public String uriParamEntityType;
	 public String uriParamDbSearch;
	 public String uriParamBannerId;
	 public String uriParamBannerDest;
     public String uriParamBannerDefault;
	 public String uriParamSplashId;
	 public String uriParamStandId;
	 public String uriParamInHall;
	 public String uriParamHallName;
	 
	 public String uriParamRssFeed;
	 public String uriParamRssFeedIndex;
     
	 public String uriParamDate;
	 public String uriParamToiletType;
     public String uriParamSearchType;
     public String uriParamAtStand;
     public String uriParamParentId;
     
     public String uriParamWordHighlight;

     public String uriParamNoSplash;
     public String uriParamNoTracking;
     public String uriParamIsIndex;
     
     /**
      * Set to a literal in onCreate rather than from resources.
      */
     public String listStateKey;
     
     public String uriParamBookmarkDisabled;
     
     public String uriParamWebviewContent;

     public String uriParamQuery;
     public String uriParamContentId;

     // Host
	 public String uriScheme;
	 public  String uriHostCompanies;                 
	 public  String uriHostThemesCompanies;                 
	 public  String uriHostThemesTalks;                 
	 public  String uriHostThemesProducts;
	 public  String uriHostTalks;                   
	 public  String uriHostHall;   
	 public  String uriHostProducts; 
	 public  String uriHostPerson;   
	 public String uriHostAbstracts;               
	 public String uriHostNotes;    
	 public String uriHostWebview;
	 public String uriHostDbsearch;
	 public String uriHostFavorites;
	 public String uriHostFavoritesSync;
	 public String uriHostFavoritesHome;
     public String uriHostArview;

     public String uriHostRssReader;
	 public String uriHostCatStart;
	 
	 public String uriHostHandshake;

	 public String uriHostDbscan;
     public String uriHostImage;

     public String uriHostSettings;
     public String uriHostOverview;
     
     public String uriHostCalendar;

     public String uriHostBrand;
    
     public String uriHostInfo;

     public String uriHostContent;
     
     public String uriParamBgImage;
	 
	/**
	 * Assigned only after onCreate has read the resource names; once it is set, a later onCreate
	 * call returns early.
	 */
	private static EyeGuideCFApp instance = null;
	private SharedPreferences prefs;
	
	private DataInstaller dataStore;
	private Plist configPlist;
	private Plist urlConfigPlist;
	private Plist uiCustomPlist; // Plist for UI customization
	private Plist pendingConfig;
	private DisplayMetrics displayMetrics;

	public boolean initialized;

	/**
	 * -1 marks the scale as not yet set; getDisplayScale returns -1 until setDisplayScale stores a
	 * value.
	 */
	private float displayScale = -1.f;
	
	private Stack navigationStack;
	private Map extras;
    private BaseActivity currentActivity;
    /**
     * BitmapCache with a budget in kilobytes, keyed by image path; it is created in onCreate, so
     * getCachedBitmap and cacheBitmap need onCreate to have run.
     */
    private LruCache bitmapCache;
    /**
     * Replaced by initConfig and by setPageTimer; null until one of them runs.
     */
    private PageTimer pageTimer = null;

    public String keyRestored = "restored";
    public String keyFromBack = "fromBack";
    public String specialHost;

    public String nameKey = "name";
    public String separator = ";";
    
    public String updateTag;
    
    public String updateCheckUrl;
    public String updateDownloadUrl;
    
    public String configKey;
    
    public String appPackageName;
    public String appShortName;
    
    public String appNameBase;
    public String appPrefix;
    
    private final int flagOff = 0;
    private final int flagOn = 1;

	/**
	 * Resolves the name through FileStorage, passing fallback on to it, and parses the file as
	 * UTF-8 text. A missing file yields an empty Plist rather than null or an exception, so get
	 * calls on it return null. Read and parse errors propagate to initConfig.
	 */
	private Plist loadConfig(String configFile, boolean fallback) throws IOException, ParserConfigurationException, SAXException {
    	Plist plist;
    	File file = FileStorage.INSTANCE.getFileInDir(configFile, false, fallback);
        plist = new Plist();
        if(file.exists()) {
        	String content = FileStorage.INSTANCE.readUtf8Text(file);
            plist.load(content, true);
        }
    	
    	return plist;
	}

	/**
	 * Returns null before onCreate has run.
	 */
	public static synchronized EyeGuideCFApp getInstance() {
		return instance;
	}
	
	/**
	 * Clears both URLs first, so values from an earlier call never survive. Each URL then comes
	 * from the preference override if present, else from the URL plist under the same key. It
	 * reads urlConfigPlist, so it can only run after initConfig has loaded the plists.
	 */
	private void loadUpdateUrls() {
		updateCheckUrl = null;
		updateDownloadUrl = null;
		
		// URLs stored by saveUpdateUrls are used once, then removed
		if(prefs != null) {
			// commit writes synchronously, so the removal is stored before this method continues.
			if(prefs.contains("kcheck_url")) {
				updateCheckUrl = prefs.getString("kcheck_url", null);
				prefs.edit().remove("kcheck_url").commit();
			}
			if(prefs.contains("kdownload_url")) {
				updateDownloadUrl = prefs.getString("kdownload_url", null);
				prefs.edit().remove("kdownload_url").commit();
			}
		}
		
		// A key absent from both preferences and plist leaves that URL null.
		if(updateCheckUrl == null)
			updateCheckUrl = (String)urlConfigPlist.get("kcheck_url");
		if(updateDownloadUrl == null)
			updateDownloadUrl = (String)urlConfigPlist.get("kdownload_url");
	}
	
	/**
	 * LruCache.get also marks the entry as most recently used; a miss or an evicted entry gives
	 * null.
	 */
	public Bitmap getCachedBitmap(String path) {
		return (Bitmap)bitmapCache.get(path);
	}
	
	public DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	/**
	 * E.g. a stored version of 42 for the pack type yields "42".
	 */
	public synchronized String formatKey(PackType packType) {
		return Long.toString(dataStore.getStoredVersion(packType));
	}
	
	/**
	 * Falls back to defaultValue when the key is absent.
	 */
	public synchronized String getPref(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}
	
	public void setDisplayScale(float scale) {
		displayScale = scale;
	}
	
	/**
	 * Opens the raw resource as a stream and hands it to FileStorage.unzip with fTarget as the
	 * destination.
	 */
	public synchronized void copyRawResource(int resId, File fTarget) throws IOException {
		InputStream dbStream = getResources().openRawResource(resId);
    	FileStorage.INSTANCE.unzip(dbStream, fTarget);
	}
	
	/**
	 * A query parameter replaces the in-memory URL only when it is present; an absent one keeps
	 * the current value. Both current values are then stored. For example, a URI carrying only
	 * updateCheckURL stores the new check URL beside the existing download URL, and the next
	 * loadUpdateUrls consumes both. A null value passed to putString removes that key instead of
	 * storing it.
	 */
	public void saveUpdateUrls(Uri uri) {
		String val = uri.getQueryParameter("updateCheckURL");
		if(val != null)
			updateCheckUrl = val;
		
		val = uri.getQueryParameter("updateDownloadURL");
		if(val != null)
			updateDownloadUrl = val;
		
		prefs.edit()
			.putString("kcheck_url", updateCheckUrl)
			.putString("kdownload_url", updateDownloadUrl)
			.commit();
		
	}
	
	public void setDisplayMetrics(DisplayMetrics displayMetrics) {
		this.displayMetrics = displayMetrics;
	}
	
	public void setCurrentActivity(BaseActivity currentActivity) {
		this.currentActivity = currentActivity;
	}
	
	public void setPageTimer(PageTimer pageTimer) {
		this.pageTimer = pageTimer;
	}
	
	/**
	 * Keeps the first bitmap stored for a path: if one is already cached, the new bitmap is not
	 * stored, and the lookup refreshes the old entry's recency.
	 */
	public void cacheBitmap(String path, Bitmap bitmap) {
		if(getCachedBitmap(path) == null) {
			bitmapCache.put(path, bitmap);
		}
	}
	
	public float getDisplayScale() {
		return displayScale;
	}
	
	public synchronized String getPrefString(String key) {
		return prefs.getString(key, null);
	}
	
	/**
	 * commit writes synchronously, so the value is stored when this returns.
	 */
	public synchronized void setPref(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
	
	/**
	 * Must follow onCreate, which creates the prefs used by loadUpdateUrls. Only uicustom.plist is
	 * resolved with fallback on. All steps share one try block, so the first exception skips every
	 * later step and is only logged as an error. For example, a failed URL plist read leaves the
	 * update URLs, AppConfig and the page timer untouched.
	 */
	public void initConfig() {
	    try {
	    	configPlist = loadConfig("config.plist", false);
	        urlConfigPlist = loadConfig("urlconfig.plist", false);
	        uiCustomPlist = loadConfig("uicustom.plist", true);
	        pendingConfig = null;
	        
	        updateTag = String.valueOf(new char[] {'u','p','d','a','t','e','u','s','e','r'});
	        configKey = String.valueOf(new char[] {'S','E','C','R','E','T'});
	        
	        loadUpdateUrls();
	        // A missing kfavsync_url key sets syncUrl to null.
	        AppConfig.syncUrl = (String) urlConfigPlist.get("kfavsync_url");
	        
	    	appNameBase = (String)urlConfigPlist.get("kapp_name_base");
	    	// Prefixes the base name with "a"; e.g. "fair" becomes "afair".
	    	appPrefix = "a" + appNameBase;

		    Analytics.init(this);
		    
	        applyWebtoursUrl();
	        AppConfig.defaultImagePath = configPlist.getString("defaultImage");
	        // The nag pages of the ad folder, shown by the popup ad (dialog 14).
	        pageTimer = new PageTimer(getResources().getDisplayMetrics(), (Integer) configPlist.get("adDelayMillis"));
	        applyFavoritesBanner();
	        
	    } catch (Exception ioe) {
	    	AppLogger.logException(ioe);
	    }
	}

	/**
	 * Leaves AppConfig's existing webtours URLs in place when the key is missing or empty;
	 * otherwise the primary and the fallback URL both get the same value.
	 */
	private void applyWebtoursUrl() {
		String webtoursUrl = (String) getUrlConfig().get("kwebtours_url");
		if ( !TextUtils.isEmpty( webtoursUrl )) {
			AppConfig.webtoursUrl = webtoursUrl;
			AppConfig.webtoursUrlFallback = webtoursUrl;
		}
	}

	/**
	 * Scans the UI plist's controllerInfos array and skips entries that are not maps. For each
	 * map, the first entries of bannerList and bannerDestinations are taken only when both arrays
	 * are non-empty; otherwise both values stay empty strings. Only entries of type HTML_FAVORITES
	 * write to AppConfig, so with several such entries the last one wins, and bgImage may be
	 * written as null.
	 */
	private void applyFavoritesBanner() {
		Object controllerList = getUiConfig().get("controllerInfos");
		if( controllerList != null && controllerList instanceof Object[] ) {
			for( Object item : (Object[])controllerList ) {
				if( item instanceof Map ){
					Map controllerInfo = (Map) item;
					String controllerType = (String) controllerInfo.get("controllerType");
					Object[] bannerList = (Object[]) controllerInfo.get("bannerList");
					Object[] bannerDestinations = (Object[]) controllerInfo.get("bannerDestinations");
					String bgImage =  (String) controllerInfo.get("bgImage");
					
					String favoritesBanner = "";
					String favoritesBannerDest = "";
					
					if( bannerList != null                  && 
						bannerDestinations != null          &&
						bannerList.length > 0               && 
						bannerDestinations.length > 0         ) {
						favoritesBanner = (String)bannerList[0];
						favoritesBannerDest = (String)bannerDestinations[0];
					}
					if( controllerType.equals("HTML_FAVORITES") ){
						AppConfig.favoritesBanner = favoritesBanner;
						AppConfig.favoritesBannerDest = favoritesBannerDest;
						AppConfig.favoritesBgImage = bgImage;
					}
				}
			}
		}
	} // end applyFavoritesBanner

	public synchronized Plist getUrlConfig() {
		return urlConfigPlist;
	}
	
	public synchronized Plist getConfig() {
		return configPlist;
	}
	
	public synchronized Plist getUiConfig() {
		return uiCustomPlist;
	}
	
	public synchronized SharedPreferences getPrefs() {
		return prefs;
	}
	
	public PageTimer getPageTimer() {
		return pageTimer;
	}

	public synchronized DataInstaller getDataStore() {
		return dataStore;
	}
	
	public synchronized boolean isDemoMode() {
		return false;
	}
	
	public synchronized void pauseSession() {
		
	}
	
	public synchronized void resumeSession() {
		
	}

	/**
	 * Last value passed to setCurrentActivity; null before any call.
	 */
	public BaseActivity getCurrentActivity() {
		return currentActivity;
	}

	public Stack getNavigationStack() {
		return navigationStack;
	}

	/**
	 * Below API level 18 this returns false without querying any adapter. From 18 on, a device
	 * without Bluetooth has a null adapter and also yields false.
	 */
	public synchronized boolean isBluetoothEnabled() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        	BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        	BluetoothAdapter adapter = bluetoothManager.getAdapter();
        	return adapter != null && adapter.isEnabled();
        }
		
		return false;
	}

	/**
	 * Counts only an active network of WiFi or mobile type; any other active type, or no active
	 * network, gives false. Each call writes an info log line with the result.
	 */
	public synchronized boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

	    if (activeNetworkInfo != null && ((activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) || (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE))) {
	    	AppLogger.logInfo("network available");
	        return true;
	    } 

	    AppLogger.logInfo("network NOT available");
	    return false;
	}
	
	/**
	 * The resource names are read first and the instance is published only afterwards; then
	 * preferences, stores and the cache are created. initialized is reset to false here, and this
	 * class never sets it to true.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// A set instance skips all setup and leaves every field as it was.
		if(instance != null)
			return;

        uriScheme = getString(R.string.uri_schema); 
        
        uriHostCompanies = getString(R.string.uri_host_companies);                   
        uriHostThemesCompanies = getString(R.string.uri_host_themes_companies);                 
        uriHostThemesTalks = getString(R.string.uri_host_themes_talks);                 
        uriHostThemesProducts = getString(R.string.uri_host_themes_products); 
        			  
        uriHostTalks = getString(R.string.uri_host_talks);                   
    	uriHostHall = getString(R.string.uri_host_hall);   
    	uriHostProducts = getString(R.string.uri_host_products); 
    	uriHostPerson = getString(R.string.uri_host_person);   
    	
    	uriHostAbstracts = getString(R.string.uri_host_abstracts);               
    	uriHostNotes = getString(R.string.uri_host_notes);    
   
    	uriHostDbsearch = getString(R.string.uri_host_dbsearch);   
    	
    	uriHostWebview = getString(R.string.uri_host_webview);
    	
    	uriHostFavorites = getString(R.string.uri_host_favorites);
    	uriHostFavoritesSync = getString(R.string.uri_host_favorites_sync);
    	uriHostFavoritesHome = getString(R.string.uri_host_favorites_home);
    	
    	uriHostArview = getString(R.string.uri_host_arview);
    	
        uriHostRssReader =  getString(R.string.uri_host_rss_reader);
    									  
        uriHostCatStart = getString(R.string.uri_host_cat_start);
        
        uriHostHandshake = getString(R.string.uri_host_handshake);
        
        uriHostDbscan = getString(R.string.uri_host_dbscan);
        
        uriHostImage = getString(R.string.uri_host_image);        
        
        uriHostSettings = getString(R.string.uri_host_settings);
        
        uriHostOverview = getString(R.string.uri_host_overview);
       
        uriHostCalendar = getString(R.string.uri_host_calendar);
        
        uriHostBrand = getString(R.string.uri_host_brand);
        
        uriHostInfo = getString(R.string.uri_host_info);

        uriHostContent = getString(R.string.uri_host_content);
        
    	uriParamChannelId = getString(R.string.uri_param_channel_id);
    	uriParamProductId = getString(R.string.uri_param_productid);
    	uriParamThemeId = getString(R.string.uri_param_themeid);
    	uriParamThemeName = getString(R.string.uri_param_themename);
    	
        uriParamMapId = getString(R.string.uri_param_map_id);
    	uriParamMapElement = getString(R.string.uri_param_map_element);
    	uriParamInHall = getString(R.string.uri_param_inhall);
    	uriParamHallName = getString(R.string.uri_param_hallname);
    	uriParamStand = getString(R.string.uri_param_stand);
    	
    	uriParamTitle = getString(R.string.uri_param_title);
    	uriParamPersistentId = getString(R.string.uri_param_persistent_id);
    	uriParamHtmlPage = getString(R.string.uri_param_html_page);
    	uriParamLocationStand = getString(R.string.uri_param_location_stand);
    	
    	uriParamTour = getString(R.string.uri_param_tour);
    	uriParamPath = getString(R.string.uri_param_path);
    	uriParamWordHighlight = getString(R.string.uri_param_word_highlight);
    	
    	uriParamId = getString(R.string.uri_param_id);
    	uriParamEntityType = getString(R.string.uri_param_entity_type);
    	uriParamDbSearch = getString(R.string.uri_param_db_search);
    	
    	uriParamStandId  = getString(R.string.uri_param_stand_id);
    	
    	uriParamDate = getString(R.string.uri_param_date);
    	uriParamToiletType = getString(R.string.uri_param_toilet_type);
    	uriParamSearchType = getString(R.string.uri_param_search_type);
    	uriParamAtStand = getString(R.string.uri_param_atstand) ;
    	uriParamParentId = getString(R.string.uri_param_parent_id) ;
    	uriParamCompanyId = getString(R.string.uri_param_company_id) ;
    	uriParamBookmarkDisabled =getString(R.string.uri_param_bookmark_disabled) ;
    	
    	uriParamBannerId = getString(R.string.uri_param_banner_id);
    	uriParamBannerDest = getString(R.string.uri_param_banner_dest);
        uriParamBannerDefault = getString(R.string.uri_param_banner_default);

        uriParamWebviewContent = getString(R.string.uri_param_webview_content);
    	
    	uriParamBgImage = getString(R.string.uri_param_bgimage);
      
   	    uriParamRssFeed = getString(R.string.uri_param_rss_feed);
	    uriParamRssFeedIndex =  getString(R.string.uri_param_rss_feed_index);
    	
    	uriParamSplashId = getString(R.string.uri_param_splash_id);
    	
    	uriParamNoSplash = getString(R.string.uri_param_no_splash);
    	uriParamNoTracking = getString(R.string.uri_param_no_tracking);
    	
    	uriParamIsIndex = getString(R.string.uri_param_is_index);

    	uriParamQuery = getString(R.string.uri_param_query);
    	uriParamContentId = getString(R.string.uri_param_content_id);
    	
    	listStateKey = "listState";
    	
    	appPackageName = getApplicationContext().getString(R.string.app_package_name);
    	appShortName = getApplicationContext().getString(R.string.app_short_name);
		
		instance = this;
		initialized = false;
		
		// Private preferences file whose name is the app_package_name string plus "_prefs".
		prefs = getSharedPreferences(getString(R.string.app_package_name) + "_prefs", Context.MODE_PRIVATE);
		dataStore = new DataInstaller();
		
		extras = new HashMap();
        navigationStack = new Stack();
        
        // The heap limit is taken in KB to match BitmapCache's KB sizes; e.g. a 192 MiB limit is
        // 196608 KB, which gives a 32768 KB cache.
        int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 6;
        
        AppLogger.logInfo("maxMemory " + maxMemory + " KB");
        AppLogger.logInfo("cacheSize " + cacheSize + " KB");

        bitmapCache = new BitmapCache(this, cacheSize);
	}

	public synchronized void flushCaches() {
	}
}
