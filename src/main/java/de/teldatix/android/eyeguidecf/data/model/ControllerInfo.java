package de.teldatix.android.eyeguidecf.data.model;

/**
 * One entry of the "controllerInfos" in the UI config: a screen shown as a tab, with its title,
 * banner and background.
 */
public class ControllerInfo {

	/**
	 * type holds a ScreenType constant name as text; it is parsed again on every getScreenType
	 * call.
	 */
	private final String type;
	private final String title;
	private final String bannerId;
	private final String bannerDest;
	private final String bgImage;

	public ControllerInfo(String type, String title, String bannerId, String bannerDest, String bgImage) {
		this.type = type;
		this.title = title;
		this.bannerId = bannerId;
		this.bannerDest = bannerDest;
		this.bgImage = bgImage;
	}

	/**
	 * valueOf is case-sensitive. It throws IllegalArgumentException for a name that is not a
	 * ScreenType constant and NullPointerException for null.
	 */
	public ScreenType getScreenType() {
		return ScreenType.valueOf(type);
	}

	public String getTitle() {
		return title;
	}

	public String getBannerId() {
		return bannerId;
	}

	public String getBannerDest() {
		return bannerDest;
	}

	public String getBgImage() {
		return bgImage;
	}
}
