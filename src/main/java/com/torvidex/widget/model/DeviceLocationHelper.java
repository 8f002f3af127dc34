/*
 * Resolves a place name for the weather lookup, either from the saved manual setting or from the
 * device's last known position. getLocation reads the preferences to pick the source, and only the
 * automatic path calls getDeviceLocation, which reverse-geocodes the last fix into a locality and
 * turns every failure into a null result.
 */
package com.torvidex.widget.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import com.torvidex.widget.constants.WidgetConstants;

/**
 * Helper class to get the current location
 */
public class DeviceLocationHelper {
    private static final boolean debugInfo = true;

    /**
     * Automatic mode is the default when the preference was never written; in manual mode the
     * result is null if no manual location was stored.
     */
    public static String getLocation(Context context) {
        SharedPreferences settings = context.getSharedPreferences(WidgetConstants.PREFS_NAME, Context.MODE_PRIVATE);
        boolean locationAutomatic = settings.getBoolean(WidgetConstants.PREFS_AUTOMATIC_LOCATION, true);

        String location;

        if (locationAutomatic) {
            location = getDeviceLocation(context);
        } else {
            location = settings.getString(WidgetConstants.PREFS_MANUAL_LOCATION, null);
        }
        return location;
    }

    private static String getDeviceLocation(Context context) {
        String location = null;

        LocationManager lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Criteria cr = new Criteria();
        cr.setAccuracy(Criteria.ACCURACY_COARSE);
        cr.setPowerRequirement(Criteria.POWER_LOW);
        // Passing true limits the choice to enabled providers, so with location turned off this is
        // null and the method returns null without using the geocoder.
        String provider = lm.getBestProvider(cr, true);

        if (provider != null) {
            try {
                // A provider with no cached fix gives a null Location, so getLatitude below throws
                // the NullPointerException caught by the inner handler and the result stays null.
                Location loc = lm.getLastKnownLocation(provider);

                Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
                try {
                    // Asks for at most one address; its locality can itself be null and is
                    // returned as is.
                    List<Address> address = geoCoder.getFromLocation(
                            loc.getLatitude(), loc.getLongitude(), 1);
                    if (address.size() > 0) {
                        location = address.get(0).getLocality();
                    }
                } catch (IOException e) {
                    if (debugInfo) {
                        Log.d(WidgetConstants.TAG, "DeviceLocationHelper IOException: " + e.getMessage());
                    }
                } catch (NullPointerException e) {
                    if (debugInfo) {
                        Log.d(WidgetConstants.TAG, "DeviceLocationHelper NullPointerException: " + e.getMessage());
                    }
                }
            } catch (Exception e2) {
                // Catches what the inner handlers do not, such as a SecurityException from the
                // location calls when the permission is missing.
                if (debugInfo) {
                    Log.d(WidgetConstants.TAG, "DeviceLocationHelper Exception: " + e2.getClass().getSimpleName());
                }
            }
        }
        return location;
    }

}
