package de.teldatix.android.eyeguidecf;

/**
 * Settings read from the configuration files at start-up, shared by the screens.
 */
public final class AppConfig {

	/**
	 * Every field starts as an empty string, never null, so readers get "" until start-up sets a
	 * value.
	 */
	public static String webtoursUrl = "";
	public static String webtoursUrlFallback = "";

	public static String favoritesBanner = "";
	public static String favoritesBannerDest = "";
	public static String favoritesBgImage = "";

	public static String defaultImagePath = "";

	public static String exportOptionsEnabled = "";

	public static String syncUrl = "";

	private AppConfig() {
	}
}
