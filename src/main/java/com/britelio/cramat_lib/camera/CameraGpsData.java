package com.britelio.cramat_lib.camera;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.britelio.cramat_lib.db.DBCategory;
import com.britelio.cramat_lib.library.Sessions;
import com.britelio.cramat_lib.library.UserFunctions;
import com.britelio.cramat_lib.tamperGPS.MockLocations;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Live GPS data of the camera screen: shows each fix, keeps the latest one with its nearest city,
 * mock-location flags and the recent fixes, and shows the backend's location info when the synced
 * LOCATION_INFO is "on".
 */
public class CameraGpsData {
	public TextView tvLat, tvLon, tvAccu, tvLocationInfo;
	public float lat, lon, accu, alt;
	// stays "0000-00-00" until the first fix
	public String gpsDateTime = "0000-00-00";
	public int cityId;
	public String locationProvider, isMock, isMockSettingOn, isAnyMockApp;
	public JSONArray jArrayMockList;
	public JSONArray jArrayLocationData = new JSONArray();

	// number of recent fixes kept in jArrayLocationData
	private static final int LOCATION_DATA_SIZE = 10;

	private Activity activity;
	private Sessions sessions;
	private LocationManager locationManager;
	private Handler handler = new Handler(Looper.getMainLooper());

	public CameraGpsData(Activity activity) {
		this.activity = activity;
		sessions = new Sessions(activity);
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

		MockLocations mockLocations = new MockLocations(activity);
		isMockSettingOn = mockLocations.isMockSettingsON();
		isAnyMockApp = mockLocations.areThereMockPermissionApps();
		jArrayMockList = mockLocations.mockAppsList();
	}

	/*
	 * start from the last known location when asked, then listen to the GPS
	 */
	public void displayGpsData() {
		if ("on".equals(sessions.lastKnownLocation)) {
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				showLocation(location);
			}
		}
		restartGps();
	}

	public void stopGps() {
		locationManager.removeUpdates(locationListener);
		handler.removeCallbacks(locationInfoTimer);
	}

	public void restartGps() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener, Looper.getMainLooper());
		if ("on".equals(sessions.locationInfo)) {
			handler.post(locationInfoTimer);
		}
	}

	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			showLocation(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {}

		public void onProviderEnabled(String provider) {}

		public void onProviderDisabled(String provider) {}
	};

	private void showLocation(Location location) {
		lat = (float) location.getLatitude();
		lon = (float) location.getLongitude();
		accu = location.getAccuracy();
		alt = (float) location.getAltitude();
		locationProvider = location.getProvider();
		gpsDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(location.getTime()));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			isMock = location.isFromMockProvider() ? "Y" : "N";
		}
		cityId = gpsBasedCity();
		addLocationData();

		tvLat.setText(Float.toString(lat));
		tvLon.setText(Float.toString(lon));
		tvAccu.setText(accu + " Meters");
	}

	/*
	 * id of the synced city nearest to the fix, 0 when there is none
	 */
	private int gpsBasedCity() {
		int id = 0;
		DBCategory dbCategory = new DBCategory(activity);
		dbCategory.open();
		Cursor cursor = dbCategory.getGpsBasedCity(Float.toString(lat), Float.toString(lon));
		if (cursor.moveToFirst()) {
			id = cursor.getInt(cursor.getColumnIndex("id"));
		}
		cursor.close();
		dbCategory.close();
		return id;
	}

	/*
	 * keep the last LOCATION_DATA_SIZE fixes, the newest last
	 */
	private void addLocationData() {
		JSONArray jsonArray = new JSONArray();
		for (int i = Math.max(0, jArrayLocationData.length() - LOCATION_DATA_SIZE + 1); i < jArrayLocationData.length(); i++) {
			jsonArray.put(jArrayLocationData.opt(i));
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("lat", Float.toString(lat));
			jsonObject.put("lon", Float.toString(lon));
			jsonObject.put("accuracy", Float.toString(accu));
			jsonObject.put("altitude", Float.toString(alt));
			jsonObject.put("provider", locationProvider);
			jsonObject.put("gpsDateTime", gpsDateTime);
			jsonObject.put("isMock", isMock);
			jsonArray.put(jsonObject);
		} catch (JSONException e) { }
		jArrayLocationData = jsonArray;
	}

	/*
	 * every LOCATION_INFO_TIMER ms, once there is a fix, ask the backend where the fix is
	 */
	private Runnable locationInfoTimer = new Runnable() {
		public void run() {
			if (!"0000-00-00".equals(gpsDateTime)) {
				fetchLocationInfo(lat, lon, accu, alt, gpsDateTime);
			}
			handler.postDelayed(this, Integer.valueOf(sessions.locationInfoTimer));
		}
	};

	private void fetchLocationInfo(final float lat, final float lon, final float accu, final float alt, final String gpsDateTime) {
		Thread thread = new Thread() {
			public void run() {
				try {
					JSONObject jSon = new UserFunctions(activity.getApplicationContext()).fetchLocationInfo(lat, lon, accu, alt, gpsDateTime, sessions.loginId, sessions.sessionId);
					if ("success".equals(jSon.getString("status"))) {
						final String cityName = jSon.getString("cityName");
						handler.post(new Runnable() {
							public void run() {
								tvLocationInfo.setText(cityName);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
}
