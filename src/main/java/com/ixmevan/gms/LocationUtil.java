/*
 * Reads the device's freshest last known location, reverse-geocodes it to a locality and first
 * address line, and hands all four values to the caller's Callback. getLocation decides whether
 * the permissions are already held. If it has to ask, it defers the work until the user answers.
 * Either way, sendLocation does the lookup.
 */
package com.ixmevan.gms;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Gets the user's last known location, city and address for MainActivity's headers.
 */
public class LocationUtil {

    public interface Callback {
        void onLocation(double lat, double lng, String city, String address);
    }

    public static void getLocation(Context context, Callback callback) {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        boolean granted = false;
        for (String permission : permissions) {
            // The OR makes either permission enough, so coarse access alone lets the lookup run.
            granted |= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        // A context that is not a ComponentActivity cannot show the permission request, so it goes
        // on without permission and gets zeros and nulls.
        if (granted || !(context instanceof ComponentActivity)) {
            sendLocation(context, granted, callback);
        } else {
            // Ask for both in one request, go on when the user answers
            ((ComponentActivity) context).registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> sendLocation(context, result.containsValue(true), callback)).launch(permissions);
        }
    }

    private static void sendLocation(Context context, boolean granted, Callback callback) {
        // Newest last known location of the enabled providers
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Without permission the loop runs over an empty list, so no provider is queried and best
        // stays null.
        for (String provider : granted ? lm.getProviders(true) : List.<String>of()) {
            Location location = lm.getLastKnownLocation(provider);
            // The strict comparison keeps the earlier provider on equal times; with GPS at time 2
            // and network at time 1, the GPS fix wins.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best == null) {
            // Callers must cope with null city and address as well as zero coordinates.
            callback.onLocation(0, 0, null, null);
            return;
        }
        Address found = null;
        try {
            // An empty result list makes get(0) throw, which the catch absorbs, leaving found
            // null.
            found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1).get(0);
        } catch (Exception e) {
            // No geocoder answer: go on with the coordinates alone
        }
        // Locality or address line can still be null even when an Address was found.
        callback.onLocation(best.getLatitude(), best.getLongitude(),
                found != null ? found.getLocality() : null, found != null ? found.getAddressLine(0) : null);
    }
}
