package de.teldatix.android.eyeguidecf.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Timer;

/**
 * A listener that provides orientation information which is smoothed by using
 * gyro data.
 */
public class OrientationSensorListener implements SensorEventListener {
	// angular speeds from gyro
	private float[] gyro = new float[3];

	/**
	 * Accumulated gyro rotation as a row-major 3x3 matrix; SmoothingTask replaces it with the
	 * filtered angles on every run.
	 */
	float[] rotationMatrix = new float[9];

	// orientation angles from gyro matrix
	private float[] orientation = new float[3];

	// magnetic field vector
	private float[] magnetic = new float[3];

	// accelerometer vector
	private float[] accelerometer = new float[3];

	// raw orientation data
	float[] rawOrientation = new float[3];

	// smoothened orientation data
	float[] filteredOrientation = new float[3];

	private float[] rotation = new float[9];

	private long lastTimestamp;

	/**
	 * True until the first gyro event has seeded rotationMatrix from rawOrientation.
	 */
	private boolean initialized = true;

	private Timer timer;

	OrientationListener listener;

	/**
	 * Initializes the sensor listener by applying a default position.
	 * 
	 * @param listener
	 *            The listener that should receive updates.
	 */
	public OrientationSensorListener(OrientationListener listener) {
		this.listener = listener;

		orientation[0] = 0;
		orientation[1] = 0;
		orientation[2] = 0;

		rotationMatrix[0] = 1;
		rotationMatrix[1] = 0;
		rotationMatrix[2] = 0;
		rotationMatrix[3] = 0;
		rotationMatrix[4] = 1;
		rotationMatrix[5] = 0;
		rotationMatrix[6] = 0;
		rotationMatrix[7] = 0;
		rotationMatrix[8] = 1;
	}

	private static final float EPSILON = 0.000000001f;
	private static final float NS2S = 1.0f / 1000000000.0f;

	/**
	 * Turns an angular speed into a rotation vector (x, y, z, w) for one interval. timeFactor must
	 * be half the interval in seconds, since the angle used is omega * dt / 2. For example, omega
	 * 1 rad/s over 0.02 s gives thetaOverTwo 0.01 and w = cos(0.01) ≈ 0.99995. Below EPSILON the
	 * axis stays zero.
	 */
	private void integrateGyro(final float[] values, float[] deltaRotationVector, float timeFactor) {
		float[] normValues = new float[3];
		float omegaMagnitude = (float) Math.sqrt(values[0] * values[0]
				+ values[1] * values[1] + values[2] * values[2]);
		if (omegaMagnitude > EPSILON) {
			normValues[0] = values[0] / omegaMagnitude;
			normValues[1] = values[1] / omegaMagnitude;
			normValues[2] = values[2] / omegaMagnitude;
		}

		float thetaOverTwo = omegaMagnitude * timeFactor;
		float sinThetaOverTwo = (float) Math.sin(thetaOverTwo);
		float cosThetaOverTwo = (float) Math.cos(thetaOverTwo);
		deltaRotationVector[0] = sinThetaOverTwo * normValues[0];
		deltaRotationVector[1] = sinThetaOverTwo * normValues[1];
		deltaRotationVector[2] = sinThetaOverTwo * normValues[2];
		deltaRotationVector[3] = cosThetaOverTwo;
	}

	/**
	 * values use getOrientation order in radians: [0] azimuth, [1] pitch, [2] roll.
	 */
	float[] eulerToMatrix(final float[] values) {
		float[] m1 = new float[9];
		float[] m2 = new float[9];
		float[] m3 = new float[9];

		float sinX = (float) Math.sin(values[1]);
		float cosX = (float) Math.cos(values[1]);
		float sinY = (float) Math.sin(values[2]);
		float cosY = (float) Math.cos(values[2]);
		float sinZ = (float) Math.sin(values[0]);
		float cosZ = (float) Math.cos(values[0]);

		// rotation about x-axis (pitch)
		m1[0] = 1.0f;
		m1[1] = 0.0f;
		m1[2] = 0.0f;
		m1[3] = 0.0f;
		m1[4] = cosX;
		m1[5] = sinX;
		m1[6] = 0.0f;
		m1[7] = -sinX;
		m1[8] = cosX;

		// rotation about y-axis (roll)
		m2[0] = cosY;
		m2[1] = 0.0f;
		m2[2] = sinY;
		m2[3] = 0.0f;
		m2[4] = 1.0f;
		m2[5] = 0.0f;
		m2[6] = -sinY;
		m2[7] = 0.0f;
		m2[8] = cosY;

		// rotation about z-axis (azimuth)
		m3[0] = cosZ;
		m3[1] = sinZ;
		m3[2] = 0.0f;
		m3[3] = -sinZ;
		m3[4] = cosZ;
		m3[5] = 0.0f;
		m3[6] = 0.0f;
		m3[7] = 0.0f;
		m3[8] = 1.0f;

		// rotation order is y, x, z (roll, pitch, azimuth)
		return multiply(m3, multiply(m1, m2));
	}

	/**
	 * Row-major 3x3 product m1 * m2 into a new array; neither input is changed.
	 */
	private float[] multiply(float[] m1, float[] m2) {
		float[] mult = new float[9];
		mult[0] = m1[0] * m2[0] + m1[1] * m2[3] + m1[2] * m2[6];
		mult[1] = m1[0] * m2[1] + m1[1] * m2[4] + m1[2] * m2[7];
		mult[2] = m1[0] * m2[2] + m1[1] * m2[5] + m1[2] * m2[8];

		mult[3] = m1[3] * m2[0] + m1[4] * m2[3] + m1[5] * m2[6];
		mult[4] = m1[3] * m2[1] + m1[4] * m2[4] + m1[5] * m2[7];
		mult[5] = m1[3] * m2[2] + m1[4] * m2[5] + m1[5] * m2[8];

		mult[6] = m1[6] * m2[0] + m1[7] * m2[3] + m1[8] * m2[6];
		mult[7] = m1[6] * m2[1] + m1[7] * m2[4] + m1[8] * m2[7];
		mult[8] = m1[6] * m2[2] + m1[7] * m2[5] + m1[8] * m2[8];

		return mult;
	}

	/**
	 * Starts reading orientation data.
	 */
	public void start() {
		timer = new Timer();
		// First smoothing after 1 s, then every 30 ms on the timer's own thread; fixed rate, so
		// delayed runs are caught up.
		timer.scheduleAtFixedRate(new SmoothingTask(this), 1000, 30);
	}

	public void handleGyro(SensorEvent event) {
		if (rawOrientation != null) {
			// on the first event, apply the orientation from accelerometer and magnetometer
			if (initialized) {
				final float[] initialRotationMatrix = eulerToMatrix(rawOrientation);
				float[] o = new float[3];
				SensorManager.getOrientation(initialRotationMatrix, o);

				// Starts integration from the absolute attitude given by accelerometer and
				// magnetometer rather than from identity.
				rotationMatrix = multiply(rotationMatrix, initialRotationMatrix);
				initialized = false;
			}

			float[] deltaVector = new float[4];
			// The first gyro event has no interval to integrate; its timestamp only starts the
			// next one.
			if (lastTimestamp != 0) {
				// Event timestamps are in nanoseconds; 20,000,000 ns apart gives dT = 0.02 s.
				final float dT = (event.timestamp - lastTimestamp) * NS2S;
				System.arraycopy(event.values, 0, gyro, 0, 3);
				integrateGyro(gyro, deltaVector, dT / 2.0f);
			}

			// measurement done, save current time for next interval
			lastTimestamp = event.timestamp;

			float[] deltaMatrix = new float[9];
			// Converts the interval rotation into a matrix that is then applied on top of the
			// accumulated rotation.
			SensorManager.getRotationMatrixFromVector(deltaMatrix, deltaVector);

			// apply the new rotation interval on the global rotation matrix
			rotationMatrix = multiply(rotationMatrix, deltaMatrix);

			// get the orientation angles from rotation matrix
			SensorManager.getOrientation(rotationMatrix, orientation);
		}

	}

	/**
	 * Stops reading orientation data.
	 */
	public void stop() {
		// The timer exists only after start(), so stop() before start() does nothing.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Returns the live array, not a copy; SmoothingTask writes the filtered angles back into it.
	 */
	public float[] getOrientation() {
		return orientation;
	}

	/**
	 * getRotationMatrix returns false when no valid matrix can be formed, e.g. in free fall;
	 * rawOrientation then keeps its previous angles.
	 */
	public void updateFromAccelMag() {
		if (SensorManager.getRotationMatrix(rotation, null, accelerometer,
				magnetic)) {
			SensorManager.getOrientation(rotation, rawOrientation);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only accelerometer events recompute the raw angles; a magnetic event just stores its
		// vector for the next accelerometer event.
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			System.arraycopy(event.values, 0, accelerometer, 0, 3);
			updateFromAccelMag();
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			System.arraycopy(event.values, 0, magnetic, 0, 3);
			break;
		case Sensor.TYPE_GYROSCOPE:
			handleGyro(event);
			break;
		}

	}

}
