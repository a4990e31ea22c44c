/*
 * Shows one hall's map bitmap in a zoomable TouchImageView, with highlighted paths and optional
 * rotation driven by the device sensors. createContentView binds the views, creates the sensor
 * listener and applies the saved rotation preference. preload reads the hall, stand, theme,
 * variant and destination ids from the uri, decodes the map, retrying at lower resolution on
 * memory failure, and picks which paths to highlight. onPreloadComplete hands the map's paths,
 * rotation offset and bitmap to the view and publishes the menu items. Rotate menu taps flip the
 * state, sensors, preference and menu together, and onHide disables the items and unregisters the
 * sensors.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.UniqueItem;
import de.teldatix.android.eyeguidecf.util.Analytics;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.OrientationListener;
import de.teldatix.android.eyeguidecf.util.OrientationSensorListener;
import de.teldatix.android.eyeguidecf.views.MarkerPath;
import de.teldatix.android.eyeguidecf.views.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HallPlanFragment extends BaseFragment implements OrientationListener {

	private TouchImageView mapView;
	private OrientationSensorListener orientationListener;
	private TextView azimuthView;
	private SensorManager sensorManager = null;
	private Bitmap mapBitmap;
	private String hallId;
	private UniqueItem rotateEnableItem;
	private UniqueItem rotateDisableItem;
	private UniqueItem locationItem;
	/**
	 * Mirrors the "mapRotateEnabled" preference: read in createContentView and written back
	 * whenever a rotate item is chosen.
	 */
	private boolean rotationEnabled = false;
	private Paint pathPaint = new Paint();
	private String destinationId;
	private String variantId;
	/**
	 * True only when the database holds a rotation for this hall; without it the rotate menu items
	 * are never shown.
	 */
	private boolean has3DData = false;
	/**
	 * Set when the uri carries the stand location parameter; it selects the highlight branch in
	 * preload.
	 */
	boolean highlightPaths = false;
	private String selectedPathId;
	private String themeId;

	@Override
	protected void onHide() {
		// The items are disabled and then shown again so the listener picks up the disabled state.
		if (locationItem != null) {
			locationItem.setEnabled(false);
			listener.showItem(locationItem);
		}

		if (rotateEnableItem != null) {
			rotateEnableItem.setEnabled(false);
			listener.showItem(rotateEnableItem);	
		}

		if (rotateDisableItem != null) {
			rotateDisableItem.setEnabled(false);
			listener.showItem(rotateDisableItem);	
		}
		// The sensors are unregistered whatever the rotation state; sensorManager and
		// orientationListener come from createContentView, which must therefore have run.
		sensorManager.unregisterListener(orientationListener);
		orientationListener.stop();
	}

	@Override
	protected boolean showsLoadingDialog() {
		return true;
	}

	@Override
	protected void preload() throws Exception {
		Bundle args = getArguments();
		// When no uri was set, the arguments must carry a "uri" string to parse.
		if (uri == null) {
			AppLogger.logInfo("preLoadData uri is null");
			uri = Uri.parse(args.getString("uri"));
		}

		if (uri != null) {
			AppLogger.logInfo("preLoadData uri " + uri);
			hallId = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamId);
			selectedPathId = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamStandId);
			themeId = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamThemeId);
			highlightPaths = !TextUtils.isEmpty(uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamLocationStand));
			variantId = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamToiletType);
			destinationId = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamMapElement);
		} else {
			AppLogger.logInfo("preLoadData uri is still null");
		}

		// When the uri has no hall id, the arguments are tried under the same key name.
		if (TextUtils.isEmpty(hallId) && args != null) {
			hallId = args.getString(EyeGuideCFApp.getInstance().uriParamId);
		}

		if (TextUtils.isEmpty(themeId)) {

		}

		// Without a hall id there is no map to load, so preload fails with an exception.
		if (TextUtils.isEmpty(hallId)) {
			throw new Exception("Hall ID not found. Unable to load map.");
		}
		String mapRef = ContentDatabaseManager.INSTANCE.getMapLayoutRef(hallId);
		String mapName = ContentDatabaseManager.INSTANCE.getMapName(hallId);
		// Only maps with a name are tracked, and a tracking failure is only logged.
		if (!TextUtils.isEmpty(mapName)) {
			try {
				Analytics.getInstance().trackMap(mapName);
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inInputShareable = true;
		int sampleSize = 1;
		options.inSampleSize = sampleSize;

		File mapFile = FileStorage.INSTANCE.getMapFile(toMapFileName(mapRef));
		System.gc();
		// With inJustDecodeBounds the decoder returns no pixels and only fills the out fields;
		// mapWidth records the file's full-resolution height for the scale computed below.
		options.inJustDecodeBounds = true;
		mapBitmap = BitmapFactory.decodeFile(mapFile.getAbsolutePath(), options);
		int mapWidth = options.outHeight;

		// try to load the full resolution bitmap first
		boolean loaded = false;
		// Up to three attempts are made, at inSampleSize 1, 2 and 4, each after an
		// OutOfMemoryError; a 4000 x 3000 file decodes at 2000 x 1500 with 2 and 1000 x 750 with
		// 4.
		options.inJustDecodeBounds = false;
		try {
			mapBitmap = AppUtils.loadCachedBitmap(mapFile.getAbsoluteFile(), options);
			loaded = true;
		} catch (OutOfMemoryError e) {
			// do nothing, so that we can try half and quarter scale resolution
			// if we have an out of memory exception
			AppLogger.logInfo("Out of memory. Trying half resolution");
		}

		if (!loaded) {
			System.gc();
			sampleSize = 2;
			options.inSampleSize = sampleSize;
			try {
				mapBitmap = AppUtils.loadCachedBitmap(mapFile.getAbsoluteFile(), options);
				loaded = true;
			} catch (OutOfMemoryError e) {
				// do nothing, so that we can try quarter scale resolution
				// if we have an out of memory exception
				AppLogger.logInfo("Out of memory. Trying quarter resolution");
			}
		}

		if (!loaded) {
			System.gc();
			sampleSize = 4;
			options.inSampleSize = sampleSize;
			try {
				mapBitmap = AppUtils.loadCachedBitmap(mapFile.getAbsoluteFile(), options);
				loaded = true;
			} catch (OutOfMemoryError e) {
				AppLogger.logInfo("Out of memory. Loading bitmap failed");
			}
		}
		if (mapFile == null && !loaded) {
			throw new Exception("Bitmap file could not be found");
		}

		// A null bitmap at this point means every attempt failed or the decoder returned nothing.
		if (mapBitmap == null) {
			throw new Exception("Bitmap is null");
		}
		// Actual downscale factor, e.g. a 4000 px tall file decoded at 1000 px gives 4; the view
		// needs it to map stored path coordinates onto the smaller bitmap.
		sampleSize = Math.round((float) mapWidth / (float) mapBitmap.getHeight());
		AppLogger.logInfo("Free memory " + Runtime.getRuntime().freeMemory());

		// Only one branch runs: a stand without highlighting, a stand with the highlight paint, a
		// destination with a variant, or a destination alone.
		if (!TextUtils.isEmpty(selectedPathId) && !highlightPaths) {
			mapView.setSelectedPaths(ContentDatabaseManager.INSTANCE.getMapElementsForStand(selectedPathId));
		} else if (!TextUtils.isEmpty(selectedPathId) && highlightPaths) {

			pathPaint.setColor(getResources().getColor(R.color.primary_color));
			pathPaint.setStyle(Paint.Style.STROKE);
			pathPaint.setStrokeWidth(5);
			pathPaint.setAntiAlias(true);

			mapView.setSelectedPaths(ContentDatabaseManager.INSTANCE.getMapElementsForStand(selectedPathId));
		} else if (!TextUtils.isEmpty(destinationId) && !TextUtils.isEmpty(variantId)) {
			// The "lastLocation" preference holds a stand id; the first element found for it
			// becomes the location marker.
			String lastLocation = EyeGuideCFApp.getInstance().getPrefString("lastLocation");

			List locations = TextUtils.isEmpty(lastLocation) ? new ArrayList() : ContentDatabaseManager.INSTANCE.getMapElementsForStand(lastLocation);
			if (!locations.isEmpty()) {
				mapView.setLocation((MarkerPath) locations.get(0));
			}
			List destinations = ContentDatabaseManager.INSTANCE.getMapElementsById(destinationId);
			if (!destinations.isEmpty()) {
				mapView.setDestinationPath((MarkerPath) destinations.get(0));
			}
			// Variants "17" and "18" each add the type "19" elements to their own; "20" uses only
			// its own type, and any other variant selects no typed elements.
			if (variantId.equals("17")) {
				mapView.setSelectedPaths(ContentDatabaseManager.INSTANCE.getElementsByMapAndType(hallId, "17"));
				mapView.addSelectedPaths(ContentDatabaseManager.INSTANCE.getElementsByMapAndType(hallId, "19"));
			} else if (variantId.equals("18")) {
				mapView.setSelectedPaths(ContentDatabaseManager.INSTANCE.getElementsByMapAndType(hallId, "18"));
				mapView.addSelectedPaths(ContentDatabaseManager.INSTANCE.getElementsByMapAndType(hallId, "19"));
			} else if (variantId.equals("20")) {
				mapView.setSelectedPaths(ContentDatabaseManager.INSTANCE.getElementsByMapAndType(hallId, "20"));
			}
		} else if (!TextUtils.isEmpty(destinationId)) {
			// Without a variant, every element matching the destination id is added to the
			// selection.
			for (Object path : ContentDatabaseManager.INSTANCE.getMapElementsById(destinationId)) {
				mapView.addSelectedPath((MarkerPath) path);
			}
		}

		// The theme is applied only when no variant is given, and it runs after the branches
		// above, so it sets the selection last.
		if (!TextUtils.isEmpty(themeId) && TextUtils.isEmpty(variantId)) {
			AppLogger.logInfo("set paths for hallId " + hallId + " and themeId " + themeId);
			mapView.setSelectedPaths(ContentDatabaseManager.INSTANCE.getMapElementsForTheme(hallId, themeId));
			mapView.setThemeId(themeId);			
		}
		// This is the downscale factor recomputed above, not the last inSampleSize tried.
		mapView.setSampleSize(sampleSize);

	}

	@Override
	protected void onPreloadComplete() {
		// Every element of the hall is handed to the view; the selection was already set during
		// preload.
		mapView.setMapPaths(ContentDatabaseManager.INSTANCE.getMapElementsByMap(hallId));
		Float rotation = ContentDatabaseManager.INSTANCE.getRotation(hallId);
		// A null rotation means the hall has no 3D data, which keeps the rotate items hidden in
		// updateMenuItems.
		has3DData = (rotation != null);
		mapView.setRotationOffset(rotation, listener.getPosition());
		mapView.setImageBitmap(mapBitmap);
		mapView.setMaxZoom(4f);
		mapView.invalidate();
		updateMenuItems();
	}

	@Override
	public void onOrientationChanged(float aValues[], float mValues[], float orientation[]) {

		// The sensor angles arrive in radians and are converted to degrees, so π/2 becomes 90.
		double azimut = orientation[0] * 180.0f / Math.PI;
		double pitch = orientation[1] * 180.0f / Math.PI;
		double roll = orientation[2] * 180.0f / Math.PI;

		mapView.rotateZ(azimut);
		mapView.rotateX(pitch);
		mapView.rotateY(roll);

	}   

	@Override
	protected boolean needsPreload() {
		return true;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_hall_plan, container, false);

		mapView = (TouchImageView) rootView.findViewById(R.id.touch_view);
		azimuthView = (TextView) rootView.findViewById(R.id.azimuth_view);
		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		orientationListener = new OrientationSensorListener(this);
		// The preference is read before updateRotationSensor so that sensors start at once when
		// rotation was left on.
		rotationEnabled =  EyeGuideCFApp.getInstance().getPrefs().getBoolean("mapRotateEnabled", false);
		updateRotationSensor();
		pathPaint.setColor(getResources().getColor(R.color.primary_color));
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeWidth(5);
		pathPaint.setAlpha(255);
		pathPaint.setAntiAlias(true);

		mapView.setPathPaint(pathPaint);		
		mapView.setListener(listener);
		setTitle(title);
		showSpinner();

		if (!TextUtils.isEmpty(themeId) && !TextUtils.isEmpty(hallId)) {
			AppLogger.logInfo("show hallId " + hallId + " themeId " + themeId);		
		}

		return rootView;
	}

	/**
	 * The location item is created once and re-enabled afterwards. The rotate pair appears only on
	 * SDK 9 or higher, with "map3DEnabled" set in the config and 3D data present, and then exactly
	 * one of the two is enabled.
	 */
	private void updateMenuItems() {
		if (locationItem == null) {		
			locationItem = new UniqueItem(
					R.id.default_menu_location, true, instanceId, "location");
		} else {
			locationItem.setEnabled(true);
		}
		listener.showItem(locationItem);
		int sdkVersion = Build.VERSION.SDK_INT;

		// The config value is unboxed, so the config must contain "map3DEnabled".
		boolean map3DEnabled = (Boolean) EyeGuideCFApp.getInstance().getConfig().get("map3DEnabled");
		if (sdkVersion < 9 || !map3DEnabled || !has3DData) {
			return;
		}

		if (rotationEnabled) {
			if (rotateEnableItem == null) {		
				rotateEnableItem = new UniqueItem(
						R.id.default_menu_rotate_enable, true, instanceId, "rotateEnable");
			}
			if (rotateDisableItem == null) {		
				rotateDisableItem = new UniqueItem(
						R.id.default_menu_rotate_disable, true, instanceId, "rotateDisable");
			}
			rotateEnableItem.setEnabled(false);
			rotateDisableItem.setEnabled(true);
		} else {
			if (rotateEnableItem == null) {		
				rotateEnableItem = new UniqueItem(
						R.id.default_menu_rotate_enable, true, instanceId, "rotateEnable");
			}
			if (rotateDisableItem == null) {		
				rotateDisableItem = new UniqueItem(
						R.id.default_menu_rotate_disable, true, instanceId, "rotateDisable");
			}
			rotateEnableItem.setEnabled(true);
			rotateDisableItem.setEnabled(false);
		}
		listener.showItem(rotateEnableItem);
		listener.showItem(rotateDisableItem);		
	}

	@Override
	public void setupMenu(Menu menu) {

		updateMenuItems();
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.default_menu_location) {
			// The location item only opens dialog 15.
			getActivity().showDialog(15);
			return true;
		}

		// Either rotate item flips the state, then the sensors, the preference and the menu follow.
		if (id == R.id.default_menu_rotate_enable || id == R.id.default_menu_rotate_disable) {
			rotationEnabled = !rotationEnabled;
		} else {
			return false;
		}
		updateRotationSensor();
		// commit writes the preference synchronously, so the new state is stored before the menu
		// is rebuilt.
		EyeGuideCFApp.getInstance().getPrefs().edit().putBoolean("mapRotateEnabled", rotationEnabled).commit();
		updateMenuItems();
		return true;
	}

	private void updateRotationSensor() {
		mapView.setRotationEnabled(rotationEnabled);
		if (rotationEnabled) {
			AppLogger.logInfo("rotation enabled"); 
			
			// Rate 0 is the fastest delivery rate; all three sensors feed the same listener, which
			// is then started.
			sensorManager.registerListener(orientationListener,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 0);
			sensorManager.registerListener(orientationListener,sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), 0);
			sensorManager.registerListener(orientationListener,sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 0);
			orientationListener.start();
			
		} else {			
			AppLogger.logInfo("rotation disabled");
			sensorManager.unregisterListener(orientationListener);
			orientationListener.stop();
		
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Menu items are published again on each resume.
		updateMenuItems();
	}

	/**
	 * Builds the stored file name from a map reference, e.g. "Hall.A" becomes "hall_a-1000.png".
	 */
	private String toMapFileName(String mapName) {
		// map files are stored in lowercase with a fixed size suffix
		String prefix = mapName.replace(".", "_").toLowerCase();
		return new StringBuilder(prefix).append("-").append("1000").append('.').append("png").toString();
	}

}
