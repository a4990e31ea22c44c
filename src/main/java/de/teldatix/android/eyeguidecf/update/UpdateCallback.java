package de.teldatix.android.eyeguidecf.update;

import java.util.List;

/**
 * Callback interface for DataInstaller.
 */
public interface UpdateCallback {
	
	/**
	 * Called for each installed package.
	 * 
	 * @param pack		Package in progress, null during initialisation
	 * @param stage		Current stage
	 * @param total		Total value
	 * @param progress	Current progress
	 */
	public void onPackProgress(PackageInfo pack, UpdateStage stage, int total, int progress);
	
	/**
	 * Called when the package check is done.
	 * 
	 * @param text			Text of the package list
	 * @param packageList	Available packages, null if there are none
	 */
	public void onPacksLoaded(String text, List packageList);

	/**
	 * Called on error during initialisation.
	 * 
	 * @param exception	Cause of the error
	 */
	public void onInitError(Exception exception);
	
	/**
	 * Called on error during package check.
	 * 
	 * @param exception	Cause of the error
	 */
	public void onCheckError(Exception exception);
	
	/**
	 * Called on error during update.
	 * 
	 * @param error	Cause of the error
	 */
	public void onUpdateError(Exception error);	
	
	/**
	 * Called on successful initialisation.
	 */
	public void onInitDone();
	
	/**
	 * Called on successful update.
	 */
	public void onUpdateDone();
}
