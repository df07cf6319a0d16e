/*
 * Tracks the device position through the platform LocationManager and turns it into a short
 * place-name string. restoreSavedLocation must run first: it obtains the LocationManager that
 * isLocationEnabled and startLocating need, and it seeds lastLocation and address from
 * preferences. startLocating either uses the most accurate last known fix or registers gps and
 * network listeners, and each new fix goes through updateLocation. updateLocation skips unchanged
 * coordinates and otherwise calls requestAddress, which resolves the address on an IO task, from
 * the cache or via Geocoder, then posts AddressChangedEvent and notifies the callback. The getters
 * slice the address or format coordinates according to the saved GPS format.
 */
package app.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.lb.library.ActivityMonitor;
import com.lb.library.LogUtil;
import com.lb.library.permission.PermissionManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import event.AddressChangedEvent;
import photo.selfie.beauty.candy.camera.R;

/**
 * Process-wide holder for the last fix and its resolved address. The address is saved in
 * CameraPreferences as "lat,lng,address", and every parser in this class splits on the first two
 * commas only, so the address part may itself contain commas.
 */
public class LocationHelper {
    private static LocationHelper instance;
    /**
     * Latest fix, either from a provider or rebuilt from preferences; read by the getters and by
     * the IO task in requestAddress.
     */
    private Location lastLocation;
    /**
     * Resolved address with parts joined by R.string.divide, or null when nothing was resolved.
     */
    private String address;
    private LocationManager locationManager;
    /**
     * True while both listeners are registered, so startLocating refuses to register them a second
     * time.
     */
    private boolean updatesRequested;
    /**
     * Cleared by both startLocating and stopLocating, so it must be set after startLocating to
     * receive the asynchronous result.
     */
    private AddressCallback callback;
    /**
     * Registered and removed as a pair, one for the "gps" provider and one for "network".
     */
    private final ProviderListener[] listeners = new ProviderListener[]{new ProviderListener("gps"),new ProviderListener("network")};

    private LocationHelper() {}

    public static LocationHelper getInstance() {
        if(instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    // Returns the saved address if the saved coordinates lie within 3 km of the given ones
    private String loadCachedAddress(double latitude, double longitude) {
        String tag = CameraPreferences.getInstance().getLocationAddress();
        if(tag == null) {
            return null;
        }

        // For "31.2,121.5,Shanghai" firstComma is 4 and secondComma is 10, giving "Shanghai"; with
        // no comma both are -1, and a leading comma gives 0, so both cases return null.
        int firstComma = tag.indexOf(",", 0);
        int secondComma = tag.indexOf(",", firstComma + 1);
        if (firstComma > 0 && secondComma > 0) {
            double resultLatitude = Double.parseDouble(tag.substring(0, firstComma));
            double resultLongitude = Double.parseDouble(tag.substring(firstComma + 1, secondComma));
            // Arguments go longitude first to match distanceKm; the distance must be strictly
            // below 3 km.
            if (distanceKm(longitude, latitude, resultLongitude, resultLatitude) < 3) {
                return tag.substring(secondComma + 1);
            }
        }
        return null;
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6378.137 km; two points 0.01 degrees
     * of latitude apart give about 1.113195 km, returned as 1.1132.
     */
    private double distanceKm(double lng1, double lat1, double lng2, double lat2){
        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = toRadians(lng1) - toRadians(lng2);

        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
        s = s *6378.137 ;// Earth radius in km
        // Rounds to four decimal places, roughly a tenth of a metre.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }


    /**
     * Tries the cached address first, then the Geocoder's first result built as admin area,
     * locality and sub-locality joined by the separator; only its caller, the IO task in
     * requestAddress, runs this blocking lookup.
     */
    private String resolveAddress(double latitude, double longitude) {
        String address = loadCachedAddress(latitude,longitude);
        if(address != null) {
            return address;
        }

        Application application = ActivityMonitor.getInstance().getApplication();
        Geocoder geocoder = new Geocoder(application);
        StringBuilder sb = new StringBuilder();
        try {
            List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
            // A null list or any geocoder failure lands in the catch and leaves sb empty, so the
            // method returns null.
            if(list.size() > 0) {
                Address addr = list.get(0);
                String adminArea = addr.getAdminArea();
                String locality = addr.getLocality();
                String subLocality = addr.getSubLocality();
                if(!TextUtils.isEmpty(adminArea)) {
                    sb.append(adminArea);
                    sb.append(application.getResources().getString(R.string.divide));
                }
                if(!TextUtils.isEmpty(locality)) {
                    sb.append(locality);
                    sb.append(application.getResources().getString(R.string.divide));
                }
                if(!TextUtils.isEmpty(subLocality)) {
                    sb.append(subLocality);
                    sb.append(application.getResources().getString(R.string.divide));
                }
                // If all three parts were empty, lastIndexOf returns -1 and deleteCharAt throws;
                // the catch absorbs it, leaving an empty result.
                sb.deleteCharAt(sb.lastIndexOf(application.getResources().getString(R.string.divide)));
            }
        } catch (Exception e) {
            LogUtil.e("LocationHelper", e);
        }

        String result = sb.toString();
        // Only a non-empty result is saved, so a failed lookup keeps the previous saved entry.
        if (!TextUtils.isEmpty(result)) {
            saveAddress(latitude, longitude, result);
            return result;
        }
        return null;
    }

    /**
     * A fix equal to the stored one reports success without a new lookup; a null fix clears
     * lastLocation, and requestAddress then reports failure.
     */
    private void updateLocation(Location location) {
        if (lastLocation != null && location != null && lastLocation.getLongitude() == location.getLongitude()
                && lastLocation.getLatitude() == location.getLatitude()) {
            if (callback != null) {
                callback.addressLoad(true);
            }
            return;
        }

        this.lastLocation = location;
        requestAddress();
    }

    /**
     * For example, 180 becomes pi.
     */
    private double toRadians(double degree) {
        return degree * Math.PI / 180;
    }

    private void saveAddress(double latitude, double longitude, String address) {
        // Coordinates use Double's default text form, e.g. "31.2,121.5,Shanghai".
        CameraPreferences.getInstance().setLocationAddress(latitude + "," + longitude +"," + address);
    }

    public String getAddress() {
        return address;
    }

    /**
     * With "A, B, C" style text it returns the middle part, with one separator the part before it,
     * and with none the whole text; null address gives null.
     */
    public String getCity(Context context){
        String result = address;
        if(result != null) {
            String divide = context.getResources().getString(R.string.divide);
            int localityIndex = address.indexOf(divide);
            int subLocalityIndex = address.lastIndexOf(divide);
            if(localityIndex < 0) {
                return result;
            }

            if(localityIndex == subLocalityIndex) {
                result =address.substring(0,localityIndex);
            }else {
                // Starts two characters after the first separator, then cuts at the next
                // separator.
                result = address.substring(localityIndex + 2);
                result = result.substring(0,result.indexOf(divide));
            }
        }
        return result;
    }

    /**
     * Returns null whenever the record-location preference is off, even if a fix is held.
     */
    public Location getLocation() {
        Application app = ActivityMonitor.getInstance().getApplication();
        if(!CameraPreferences.getInstance().isRecordLocationEnabled(app)) {
            return null;
        }
        return lastLocation;
    }

    /**
     * Returns the part after the last separator, the part before it when there is only one
     * separator, or the whole text when there is none.
     */
    public String getStreet(Context context){
        String result = address;
        if(result != null) {
            String divide = context.getResources().getString(R.string.divide);
            int localityIndex = address.indexOf(divide);
            int subLocalityIndex = address.lastIndexOf(divide);
            if(localityIndex < 0) {
                return result;
            }
            if(localityIndex == subLocalityIndex) {
                result =address.substring(0,localityIndex);
            }else {
                result = address.substring(subLocalityIndex + 2);
            }
        }
        return result;
    }

    /**
     * Format 0 shows the address alone, format 1 appends decimal coordinates on a new line, and
     * any other value appends coordinates converted by PhotoUtils.toDmsString.
     */
    public String getDisplayAddress(){
        int type = CameraPreferences.getInstance().getGpsFormat();
        if(type == 0) {
            if (TextUtils.isEmpty(address)) {
                String tag = CameraPreferences.getInstance().getLocationAddress();
                if(!TextUtils.isEmpty(tag)) {
                    char text[] = tag.toCharArray();
                    int count = 0;
                    int i = 0;
                    for(; i < text.length; i++) {
                        if(text[i] == ',') {
                            count++;
                            // Only reached when the saved text has at least three commas;
                            // "31.2,121.5,A,B" yields "31.2, 121.5, A".
                            if(count == 3) {
                                return tag.substring(0,i).replace(",",", ");
                            }
                        }
                    }
                }

                // Falls back to the live coordinates, e.g. "31.2, 121.5", when no saved text
                // qualified.
                if(lastLocation != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(lastLocation.getLatitude());
                    sb.append(", ");
                    sb.append(lastLocation.getLongitude());
                    return sb.toString();
                }
            }
            // May return null or an empty string when nothing is known.
            return address;
        }

        String tag = CameraPreferences.getInstance().getLocationAddress();
        // Without saved text there are no coordinates to append, so this falls back to the
        // address, then to the live coordinates.
        if(TextUtils.isEmpty(tag)) {
            if(!TextUtils.isEmpty(address)) {
                return address;
            }
            if (lastLocation != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(lastLocation.getLatitude());
                sb.append(", ");
                sb.append(lastLocation.getLongitude());
                return sb.toString();
            }
            return address;
        }

        char text[] = tag.toCharArray();
        int count = 0;
        int index = 0;
        for(; index < text.length; index++) {
            if(text[index] == ',') {
                count++;
                // The second comma ends the longitude; saved text with fewer than two commas falls
                // out of the loop and returns null.
                if(count == 2) {
                    // The live fix is preferred over saved coordinates; address "X" with fix 31.2,
                    // 121.5 gives "X\n31.2, 121.5".
                    if(type == 1) {
                        if(lastLocation != null) {
                            if (TextUtils.isEmpty(address)) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(lastLocation.getLatitude());
                                sb.append(", ");
                                sb.append(lastLocation.getLongitude());
                                return sb.toString();
                            }
                            return address + "\n" + lastLocation.getLatitude() + ", " + lastLocation.getLongitude();
                        }
                        if(TextUtils.isEmpty(address)) {
                            return tag.substring(0,index).replace(",",", ");
                        }
                        return address + "\n" + tag.substring(0,index).replace(",",", ");
                    }

                    // Two commas are already known to exist here, so this check fails only when
                    // the text starts with a comma.
                    int firstComma = tag.indexOf(",", 0);
                    int secondComma = tag.indexOf(",", firstComma + 1);
                    if (firstComma > 0 && secondComma > 0) {
                        String gpsStr;
                        double latitude;
                        double longitude;
                        if(lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        } else {
                            latitude = Double.parseDouble(tag.substring(0, firstComma));
                            longitude = Double.parseDouble(tag.substring(firstComma + 1, secondComma));
                        }

                        // gpsStr holds the longitude, yet the result places latitude first.
                        gpsStr = PhotoUtils.toDmsString(longitude);
                        String latStr = PhotoUtils.toDmsString(latitude);
                        if(TextUtils.isEmpty(address)) {
                            return latStr + ", " + gpsStr;
                        }
                        return address + "\n" + latStr + ", " + gpsStr;
                    }
                    return null;
                }
            }
        }
        return null;
    }

    public boolean hasLocationPermission(Context context) {
        return PermissionManager.hasPermissions(context,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void restoreSavedLocation(Activity activity) {
        // Resets the flag without removing listeners, so the pair can be registered again on the
        // next startLocating.
        updatesRequested = false;

        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        String tag = CameraPreferences.getInstance().getLocationAddress();
        if (tag != null) {
            int firstComma = tag.indexOf(",", 0);
            int secondComma = tag.indexOf(",", firstComma + 1);
            if (firstComma > 0 && secondComma > 0) {
                double latitude = Double.parseDouble(tag.substring(0, firstComma));
                double longitude = Double.parseDouble(tag.substring(firstComma + 1, secondComma));
                address = tag.substring(secondComma + 1);
                // The passive-provider label marks a fix rebuilt from preferences rather than a
                // live reading.
                lastLocation = new Location(LocationManager.PASSIVE_PROVIDER);
                lastLocation.setLatitude(latitude);
                lastLocation.setLongitude(longitude);
            }
        }
    }

    /**
     * Returns false until restoreSavedLocation has supplied a LocationManager; otherwise true if
     * either the gps or network provider is enabled.
     */
    public boolean isLocationEnabled() {
        if(locationManager == null) {
            return false;
        }

        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gpsProvider || networkProvider) {
            return true;
        }
        return false;
    }

    /**
     * The event is posted even when resolution failed, so subscribers read getAddress for the
     * outcome; the callback gets true only for a non-empty address.
     */
    public void requestAddress() {
        ThreadPools.executeIo(new Runnable() {
            @Override
            public void run() {
                if (lastLocation != null) {
                    address = resolveAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                    EventBus.getDefault().post(new AddressChangedEvent());
                    if (callback != null) {
                        callback.addressLoad(!TextUtils.isEmpty(address));
                    }
                }else if (callback != null) {
                    callback.addressLoad(false);
                }
            }
        });
    }

    public void setAddressCallback(AddressCallback callback) {
        this.callback = callback;
    }

    @SuppressLint("MissingPermission")
    public boolean startLocating(boolean lessAccuracyEnabled) {
        callback = null;
        if(locationManager == null || updatesRequested || !isLocationEnabled()) {
            return false;
        }

        Location lastKnownLocation = null;
        if(!lessAccuracyEnabled) {
            List<String> providers = locationManager.getProviders(true);
            for (String loc : providers) {
                Location location = locationManager.getLastKnownLocation(loc);
                if (location != null) {
                    if(lastKnownLocation == null) {
                        lastKnownLocation = location;
                    }else if(location.getAccuracy() < lastKnownLocation.getAccuracy()){
                        lastKnownLocation = location;
                    }
                }
            }

            if(lastKnownLocation != null) {
                String tag = lastKnownLocation.getLatitude() + "," + lastKnownLocation.getLongitude();
                // A fix at exactly 0,0 is treated as no fix.
                if(!tag.equals("0.0,0.0")) {
                    updateLocation(lastKnownLocation);
                    return true;
                }
            }
        }

        for(ProviderListener listener : listeners) {
            // Updates at most every 2000 ms and only after at least 1 m of movement.
            locationManager.requestLocationUpdates(listener.getProvider(), 2000, 1, listener);
        }
        updatesRequested = true;
        return true;
    }

    public void stopLocating() {
        callback = null;
        if(locationManager != null) {
            for(ProviderListener listener : listeners) {
                // Each removal is guarded separately so a failure on one listener still removes
                // the other.
                try {
                    locationManager.removeUpdates(listener);
                } catch (Exception e) {}
            }
            updatesRequested = false;
        }
    }

    /**
     * Forwards fixes into updateLocation; status and provider on/off changes are ignored.
     */
    private class ProviderListener implements LocationListener {

        private final String provider;

        public ProviderListener(String provider) {
            this.provider = provider;
        }

        public String getProvider() {
            return provider;
        }

        @Override
        public void onLocationChanged(Location location) {
            updateLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    }

    /**
     * success is true when a non-empty address was resolved or the coordinates were unchanged.
     */
    public interface AddressCallback{
        void addressLoad(boolean success);
    }
}
