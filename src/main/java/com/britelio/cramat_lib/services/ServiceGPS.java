package com.britelio.cramat_lib.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.britelio.cramat_lib.db.DBGeolog;
import com.britelio.cramat_lib.library.Sessions;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fills the rows captured without a GPS fix with one fix, then stops itself.
 */
public class ServiceGPS extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (new Sessions(this).validateSession()) {
            fillRowsWithoutFix(this, new Runnable() {
                public void run() {
                    stopSelf();
                }
            });
        } else {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * Counts the rows without a fix (lat "0.0") on a background thread; when there are some, one
     * GPS fix fills them. done runs on a background thread when the work is over; with rows to
     * fill, that is only once a fix has come.
     */
    public static void fillRowsWithoutFix(final Context context, final Runnable done) {
        Thread thread = new Thread() {
            public void run() {
                DBGeolog dbGeolog = new DBGeolog(context);
                dbGeolog.open();
                Cursor c = dbGeolog.latLonZero();
                c.moveToFirst();
                int totalRecords = c.getInt(c.getColumnIndex("totalRecords"));
                c.close();
                dbGeolog.close();

                if (totalRecords > 0) {
                    oneFix(context, new LocationListener() {
                        public void onLocationChanged(Location location) {
                            DBGeolog dbGeolog = new DBGeolog(context);
                            dbGeolog.open();
                            dbGeolog.updateGpsTimeStamp((float) location.getLatitude(),
                                    (float) location.getLongitude(), location.getAccuracy(),
                                    (float) location.getAltitude(), gpsTimeStamp(location));
                            dbGeolog.close();
                            done.run();
                        }
                    });
                } else {
                    done.run();
                }
            }
        };
        thread.start();
    }

    /**
     * Asks the GPS provider for updates on the main looper and removes them after the first fix,
     * which goes to onFix.onLocationChanged on a background thread. Nothing comes until the
     * provider gives a fix.
     */
    public static void oneFix(Context context, final LocationListener onFix) {
        final LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                new LocationListener() {
                    public void onLocationChanged(final Location location) {
                        locationManager.removeUpdates(this);
                        Thread thread = new Thread() {
                            public void run() {
                                onFix.onLocationChanged(location);
                            }
                        };
                        thread.start();
                    }

                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    public void onProviderEnabled(String provider) {
                    }

                    public void onProviderDisabled(String provider) {
                    }
                }, Looper.getMainLooper());
    }

    /**
     * The fix's own time as "yyyy-MM-dd HH:mm:ss", in the device's time zone.
     */
    public static String gpsTimeStamp(Location location) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new Date(location.getTime()));
    }
}
