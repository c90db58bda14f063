package com.tencent.map.geolocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Tencent's location SDK (a device and a geocoding server): it reports the fixes that
 * the platform's GPS provider gives, at the asked interval. Address parts come from the fix's
 * extras ("nation", "province", "city", "district", "town", "village", "street", "streetNo",
 * "address"), where whoever gives the fix puts them. Without the location permission it answers 1.
 */
public class TencentLocationManager {
    public static final int COORDINATE_TYPE_GCJ02 = 1;
    private static TencentLocationManager instance;
    private final Context context;
    private final LocationManager system;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();
    private int coordinateType;

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
        system = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    /**
     * This stub only stores the type, so fixes keep the platform's coordinates, whereas Tencent's
     * SDK converts them to GCJ-02.
     */
    public void setCoordinateType(int type) {
        coordinateType = type;
    }

    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return 1;
        }
        removeUpdates(listener);
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new Fix(location), TencentLocation.ERROR_OK, "OK");
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onStatusUpdate(provider, 1, "enabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onStatusUpdate(provider, 0, "disabled");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
        listeners.put(listener, forward);
        // This stub asks only the GPS provider, whereas Tencent's SDK also locates by Wi-Fi and
        // cell networks.
        system.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, forward, Looper.getMainLooper());
        Location last = request.allowCache ? system.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        if (last != null) {
            listener.onLocationChanged(new Fix(last), TencentLocation.ERROR_OK, "OK");
        }
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            system.removeUpdates(forward);
        }
    }

    /** A platform fix seen through Tencent's fields. */
    private static final class Fix implements TencentLocation {
        private final Location location;

        Fix(Location location) {
            this.location = location;
        }

        private String extra(String key) {
            return location.getExtras() == null ? "" : location.getExtras().getString(key, "");
        }

        public double getLatitude() {
            return location.getLatitude();
        }

        public double getLongitude() {
            return location.getLongitude();
        }

        public double getAltitude() {
            return location.getAltitude();
        }

        public float getAccuracy() {
            return location.getAccuracy();
        }

        public String getProvider() {
            return location.getProvider();
        }

        public String getNation() {
            return extra("nation");
        }

        public String getProvince() {
            return extra("province");
        }

        public String getCity() {
            return extra("city");
        }

        public String getDistrict() {
            return extra("district");
        }

        public String getTown() {
            return extra("town");
        }

        public String getVillage() {
            return extra("village");
        }

        public String getStreet() {
            return extra("street");
        }

        public String getStreetNo() {
            return extra("streetNo");
        }

        public String getAddress() {
            return extra("address");
        }
    }
}
