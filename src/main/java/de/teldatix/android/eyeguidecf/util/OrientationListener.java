package de.teldatix.android.eyeguidecf.util;

/**
 * Provides a set of callbacks for orientation updates.
 */
public interface OrientationListener {
	/**
	 * Called when new orientation data is available.
	 * 
	 * @param data
	 *            The raw euler angles from accelerometer and magnetometer.
	 * @param smoothed
	 *            The gyro orientation angles, overwritten with the filtered
	 *            angles.
	 * @param filtered
	 *            The filtered euler angles.
	 */
	void onOrientationChanged(float[] data, float[] smoothed, float[] filtered);
}
