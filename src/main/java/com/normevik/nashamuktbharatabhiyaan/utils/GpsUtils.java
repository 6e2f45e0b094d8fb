package com.normevik.nashamuktbharatabhiyaan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Tells whether location is on. When it is off, it opens the location settings for the user; the
 * answer comes back to the activity under request code 1001.
 */
public class GpsUtils {

    public static final int GPS_REQUEST = 1001;

    private final Context context;
    private final LocationManager locationManager;

    public GpsUtils(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Reports true at once when location is on; otherwise reports false and asks the user.
     */
    public void turnGPSOn(onGpsListener listener) {
        boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (listener != null) {
            listener.gpsStatus(enabled);
        }
        if (!enabled && context instanceof Activity) {
            ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_REQUEST);
        }
    }

    public interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }
}
