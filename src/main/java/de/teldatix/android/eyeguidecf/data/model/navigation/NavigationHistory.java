package de.teldatix.android.eyeguidecf.data.model.navigation;

import android.net.Uri;
import android.os.Bundle;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

/**
 * What one tab shows: the URIs of its left and right pane and the one shown in single pane, the
 * ones shown before them, the arguments for the next fragment of each pane and the state its
 * fragment saved for going back.
 */
public class NavigationHistory {
	/**
	 * Read once when the class loads, so the app instance must exist before NavigationHistory is
	 * first used.
	 */
	private static final String noSplashKey = EyeGuideCFApp.getInstance().uriParamNoSplash;
	private static final String noTrackingKey = EyeGuideCFApp.getInstance().uriParamNoTracking;

	private Uri main;
	private Uri current;
	private Uri previous;
	private Uri mainPrevious;
	private Uri secondary;
	private Uri secondaryPrevious;

	/**
	 * When true, getActive returns current; when false, it returns main.
	 */
	private boolean useCurrent;
	private final String name;
	private Bundle primaryBundle;
	private Bundle secondaryBundle;
	private Bundle previousPrimaryBundle;
	private Bundle previousSecondaryBundle;

	public NavigationHistory(String name) {
		this.name = name;
		// Until setLeftUri is called, getActive returns null, because useCurrent starts false.
		main = null;
		primaryBundle = new Bundle();
		secondaryBundle = new Bundle();
		previousPrimaryBundle = new Bundle();
		previousSecondaryBundle = new Bundle();
	}

	public Uri getCurrentUri() {
		return current;
	}

	public void setCurrentUri(Uri current) {
		// Keeps one step only. Setting the same URI twice leaves previous equal to current.
		this.previous = this.current;
		this.current = current;
	}

	/** Single pane shows the left pane's URI, or the right pane's when false. */
	public void setLeftActive(boolean leftActive) {
		this.useCurrent = leftActive;
		// Also shifts the old current into previous.
		setCurrentUri(leftActive ? main : secondary);
	}

	public Uri getLeftUri() {
		return main;
	}

	public void setLeftUri(Uri main) {
		// A second call overwrites mainPrevious, so only one step back is kept.
		this.mainPrevious = this.main;
		this.main = main;
	}

	public Uri getActive() {
		return useCurrent ? current : main;
	}
	
	public void setRightUri(Uri uri) {
		secondaryPrevious = secondary;
		secondary = uri;
	}

	public boolean isLeftActive() {
		return useCurrent;
	}

	public Uri getPreviousUri() {
		return previous;
	}

	public Uri getPreviousLeftUri() {
		return mainPrevious;
	}

	public Uri getRightUri() {
		return secondary;
	}

	public Uri getPreviousRightUri() {
		return secondaryPrevious;
	}

	/** Arguments for the next fragment of the left pane. */
	public Bundle getLeftArgs() {
		return primaryBundle;
	}
	
	public Bundle getRightArgs() {
		return secondaryBundle;
	}

	/** State that the left pane's fragment keeps for going back to it. */
	public Bundle getLeftExtras() {
		return previousPrimaryBundle;
	}
	
	public Bundle getRightExtras() {
		return previousSecondaryBundle;
	}

	// The resets take new bundles: back stack entries keep the old ones.
	public void resetLeftArgs() {
		primaryBundle = new Bundle();
	}

	public void resetRightArgs() {
		secondaryBundle = new Bundle();
	}

	public void resetLeftExtras() {
		previousPrimaryBundle = new Bundle();
	}

	public void resetRightExtras() {
		previousSecondaryBundle = new Bundle();
	}

	public void resetLeftHistory() {
		mainPrevious = null;
	}

	public void resetRightHistory() {
		secondaryPrevious = null;
	}

	public void archiveRightArgs() {
		// The copy becomes the extras, but the live bundle is cleared in place. Anyone holding
		// getRightArgs() therefore sees it empty, unlike after a reset.
		previousSecondaryBundle = new Bundle(secondaryBundle);
		secondaryBundle.clear();
	}

	public void archiveLeftArgs() {
		AppLogger.logInfo("swap clear bundle left");
		// Same order as archiveRightArgs: copy first, then clear, or the extras would be empty.
		previousPrimaryBundle = new Bundle(primaryBundle);
		primaryBundle.clear();
	}
	
	public void markLeftNoSplash() {
		// The flag is stored as the string "true", not as a boolean.
		primaryBundle.putString(noSplashKey, "true");
	}
	
	public void markRightNoSplash() {
		secondaryBundle.putString(noSplashKey, "true");
	}
	
	public void markLeftNoTracking() {
		primaryBundle.putString(noTrackingKey, "true");
	}
	
	public void markRightNoTracking() {
		secondaryBundle.putString(noTrackingKey, "true");
	}
}
