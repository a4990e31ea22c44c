package de.teldatix.android.eyeguidecf.data.model.navigation;

import android.net.Uri;
import android.os.Bundle;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

public class NavigationHistory {
	private static final String firstFlagKey = EyeGuideCFApp.getInstance().uriParamNoSplash;
	private static final String secondFlagKey = EyeGuideCFApp.getInstance().uriParamNoTracking;

	private Uri main;
	private Uri current;
	private Uri previous;
	private Uri mainPrevious;
	private Uri secondary;

	private boolean useCurrent;
	private final String name;
	private Bundle primaryBundle;
	private Bundle secondaryBundle;
	private Bundle previousPrimaryBundle;
	private Bundle previousSecondaryBundle;

	public NavigationHistory(String name) {
		this.name = name;
		main = IntentFactory.getHomeUri();
		primaryBundle = new Bundle();
		secondaryBundle = new Bundle();
		previousPrimaryBundle = new Bundle();
		previousSecondaryBundle = new Bundle();
	}

	public Uri getCurrent() {
		return current;
	}

	public void setCurrent(Uri current) {
		this.previous = this.current;
		this.current = current;
	}

	public void setUseCurrent(boolean useCurrent) {
		this.useCurrent = useCurrent;
	}

	public Uri getMain() {
		return main;
	}

	public void setMain(Uri main) {
		this.mainPrevious = this.main;
		this.main = main;
	}

	public Uri getActive() {
		return useCurrent ? current : main;
	}
	
	public void setSecondary(Uri uri) {
		secondary = uri;
	}

	public boolean isUseCurrent() {
		return useCurrent;
	}

	public Uri getPrevious() {
		return previous;
	}

	public Uri getMainPrevious() {
		return mainPrevious;
	}

	public Uri getSecondary() {
		return secondary;
	}

	public Bundle getPrimaryBundle() {
		return primaryBundle;
	}
	
	public Bundle getSecondaryBundle() {
		return secondaryBundle;
	}

	public Bundle getPreviousPrimaryBundle() {
		return previousPrimaryBundle;
	}
	
	public Bundle getPreviousSecondaryBundle() {
		return previousSecondaryBundle;
	}

	public void archiveSecondaryBundle() {
		previousSecondaryBundle = new Bundle(secondaryBundle);
		secondaryBundle.clear();
	}

	public void archivePrimaryBundle() {
		AppLogger.logInfo("swap clear bundle left");
		previousPrimaryBundle = new Bundle(primaryBundle);
		primaryBundle.clear();
	}
	
	public void markPrimaryFirstFlag() {
		primaryBundle.putString(firstFlagKey, "true");
	}
	
	public void markSecondaryFirstFlag() {
		secondaryBundle.putString(firstFlagKey, "true");
	}
	
	public void markPrimarySecondFlag() {
		primaryBundle.putString(secondFlagKey, "true");
	}
	
	public void markSecondarySecondFlag() {
		secondaryBundle.putString(secondFlagKey, "true");
	}
}
