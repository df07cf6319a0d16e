package com.prisario.photoeditor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Keeps the latest position fix while the camera is shown, so a photo can be tagged with where it
 * was taken. Updates come from the GPS and network providers through the LocationManager.
 */
public class LocationHelper implements LocationListener {

    private static final LocationHelper sInstance = new LocationHelper();
    private LocationManager mLocationManager;
    private Location mLocation;

    public static LocationHelper getInstance() {
        return sInstance;
    }

    public void initLocationManager(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts updates from every enabled provider (at least 2 s and 10 m apart) and takes the last
     * known fix as a first value. Without a location permission nothing is requested.
     */
    @SuppressLint("MissingPermission")
    public void requestLocation(Context context) {
        if (mLocationManager == null) {
            initLocationManager(context);
        }
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            try {
                if (!mLocationManager.isProviderEnabled(provider)) {
                    continue;
                }
                Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null && (mLocation == null || last.getTime() > mLocation.getTime())) {
                    mLocation = last;
                }
                mLocationManager.requestLocationUpdates(provider, 2000, 10, this, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopLocationUpdates(Context context) {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    /**
     * The latest fix, or null while there is none or location recording is off (or not
     * permitted).
     */
    public Location getLocation(Context context) {
        if (!CameraPrefs.getInstance().isRecordLocation(context)) {
            return null;
        }
        return mLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
