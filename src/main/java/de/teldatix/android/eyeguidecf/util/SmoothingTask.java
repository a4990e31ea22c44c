/*
 * Timer task that OrientationSensorListener.start schedules every 30 ms after a 1 s delay; it runs
 * on the Timer's thread. Each angle is blended 98% from the gyro orientation and 2% from the
 * accelerometer/magnetometer orientation into filteredOrientation. The result then reseeds the
 * gyro rotation matrix and overwrites the gyro angles, so later gyro integration starts from the
 * blended values. Finally the listener is notified.
 */
package de.teldatix.android.eyeguidecf.util;

import java.util.TimerTask;

/**
 * Blends the gyro orientation with the raw orientation, handling the
 * wrap-around at +/- pi.
 */
class SmoothingTask extends TimerTask {
	final OrientationSensorListener sensor;
	
	SmoothingTask(final OrientationSensorListener sensor) {
		this.sensor = sensor;
	}
	
	@Override
	public void run() {
		final float w1 = 0.98f;
		final float w2 = 1.0f - w1;
		final double omega = 2 * Math.PI;
		
		final float[] ref = sensor.getOrientation();
		
		// handle azimuth separately
		if (ref[0] < -0.5 * Math.PI && sensor.rawOrientation[0] > 0.0f) {
			// Angles on opposite sides of ±π are blended after shifting the negative one up by 2π,
			// then wrapped back: ref=-3.0 and raw=3.0 give 0.98*3.2832+0.02*3.0=3.2775, which
			// exceeds π and becomes -3.0057 instead of the naive -2.88.
			sensor.filteredOrientation[0] = (float) (w1 * (ref[0] + omega) + w2 * sensor.rawOrientation[0]);
			sensor.filteredOrientation[0] -= sensor.filteredOrientation[0] > Math.PI ? omega : 0.0f;
		} else if (sensor.rawOrientation[0] < -0.5 * Math.PI && ref[0] > 0.0f) {
			// Mirror case with the raw angle below -π/2 and the gyro angle positive.
			sensor.filteredOrientation[0] = (float) (w1 * ref[0] + w2 * (sensor.rawOrientation[0] + omega));
			sensor.filteredOrientation[0] -= sensor.filteredOrientation[0] > Math.PI ? omega : 0.0f;
		} else {
			sensor.filteredOrientation[0] = w1 * ref[0] + w2 * sensor.rawOrientation[0];
		}
		
		// handle pitch separately
		if (ref[1] < -0.5 * Math.PI && sensor.rawOrientation[1] > 0.0f) {
			sensor.filteredOrientation[1] = (float) (w1 * (ref[1] + omega) + w2 * sensor.rawOrientation[1]);
			sensor.filteredOrientation[1] -= sensor.filteredOrientation[1] > Math.PI ? omega : 0.0f;
		} else if (sensor.rawOrientation[1] < -0.5 * Math.PI && ref[1] > 0.0f) {
			sensor.filteredOrientation[1] = (float) (w1 * ref[1] + w2 * (sensor.rawOrientation[1] + omega));
			sensor.filteredOrientation[1] -= sensor.filteredOrientation[1] > Math.PI ? omega : 0.0f;
		} else {
			sensor.filteredOrientation[1] = w1 * ref[1] + w2 * sensor.rawOrientation[1];
		}
		
		// handle roll separately
		if (ref[2] < -0.5 * Math.PI && sensor.rawOrientation[2] > 0.0f) {
			sensor.filteredOrientation[2] = (float) (w1 * (ref[2] + omega) + w2 * sensor.rawOrientation[2]);
			sensor.filteredOrientation[2] -= sensor.filteredOrientation[2] > Math.PI ? omega : 0.0f;
		} else if (sensor.rawOrientation[2] < -0.5 * Math.PI && ref[2] > 0.0f) {
			sensor.filteredOrientation[2] = (float) (w1 * ref[2] + w2 * (sensor.rawOrientation[2] + omega));
			sensor.filteredOrientation[2] -= sensor.filteredOrientation[2] > Math.PI ? omega : 0.0f;
		} else {
			sensor.filteredOrientation[2] = w1 * ref[2] + w2 * sensor.rawOrientation[2];
		}

		// Replaces the integrated gyro matrix so later gyro deltas build on the blended
		// orientation.
		sensor.rotationMatrix = sensor.eulerToMatrix(sensor.filteredOrientation);
		// ref is the listener's orientation array itself, so this overwrites the gyro angles in
		// place.
		System.arraycopy(sensor.filteredOrientation, 0, ref, 0, 3);
		
		if (sensor.listener != null) {
			// The second argument now holds the same values as the third.
			sensor.listener.onOrientationChanged(sensor.rawOrientation, ref, sensor.filteredOrientation);
		}
	}
}
