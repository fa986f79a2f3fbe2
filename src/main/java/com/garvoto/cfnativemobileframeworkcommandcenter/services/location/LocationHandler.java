/*
 * Obtains a single device location for an activity and hands it back through the activity's
 * ActivityCallback.updateLocation, together with a status string. findLocation checks the
 * fine-location permission and whether the GPS or network provider is on, and either prompts the
 * user or reports status "2" when it cannot go on. getLocation then registers a listener on each
 * enabled provider and starts a 20-second timer. Whichever comes first, a fix from either listener
 * or the timer's GetLastLocation task, removes both listeners to end the request. All callers
 * share one instance, with its manager, provider flags, timer and callback.
 */
package com.garvoto.cfnativemobileframeworkcommandcenter.services.location;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garvoto.cfnativemobileframeworkcommandcenter.R;
import com.garvoto.cfnativemobileframeworkcommandcenter.framework.ActivityCallback;

import java.util.Timer;
import java.util.TimerTask;

public class LocationHandler implements iLocationServices {
    /**
     * Single shared instance, created lazily by getInstance; each request overwrites its callback,
     * manager and timer.
     */
    private static LocationHandler mLocationHandler;
    /**
     * Provider flags set by getLocation and read later by GetLastLocation to decide which
     * last-known locations to query.
     */
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    private LocationManager mLocationManager;
    /**
     * Receives every result. It is set from the activity passed to findLocation, so that activity
     * must implement ActivityCallback or the cast throws ClassCastException.
     */
    ActivityCallback mActivityCallback;
    Timer mLocationTimer;

    private LocationHandler() {

    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized LocationHandler getInstance() {
        if (mLocationHandler == null) {
            mLocationHandler = new LocationHandler();
        }
        return mLocationHandler;
    }

    @Override
    public void findLocation(final Activity activity) {
        if (!isReadLocationAllowed(activity)) {
            // When no rationale is needed, the system permission dialog is requested with request
            // code 23 and the method returns without a result; otherwise the activity is told at
            // once with a null location and status "2".
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                        23);
                return;
            }
            else {
                mActivityCallback = (ActivityCallback) activity;
                mActivityCallback.updateLocation(null, "2");
                return;
            }
        }
        mActivityCallback = (ActivityCallback) activity;
        LocationManager locationManager = (LocationManager) activity
                .getSystemService(activity.LOCATION_SERVICE);

        // getting GPS status
        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With neither provider on, the user is asked to open location settings. The dialog is not
        // cancelable, so one of its two buttons decides the outcome.
        if (!isGPSEnabled && !isNetworkEnabled) {
            // Build the alert dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.location_enable_dialog_msg))
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent callGPSSettingIntent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    // Opens the system location settings with request code 100; no
                                    // location callback is made on this path.
                                    activity.startActivityForResult(callGPSSettingIntent, 100);
                                    dialog.dismiss();
                                }
                            });
            builder.setNegativeButton(activity.getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mActivityCallback.updateLocation(null, "2");
                            dialog.cancel();
                        }
                    });
            builder.show();
        } else {
            // getLocation checks the providers again itself and returns false only when both are
            // off, in which case status "2" is reported.
            if (!getLocation(locationManager)) {
               mActivityCallback.updateLocation(null, "2");
            }
            Log.i("Location", "Location Enabled");
        }
    }

    // -----ACCESS FINE LOCATION Run time permission----//
    private boolean isReadLocationAllowed(Activity activity) {

        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        //If permission is not granted returning false
        return false;
    }

    /**
     * Registers for updates on each enabled provider and arms the fallback timer; returns false,
     * without registering anything, when neither provider is enabled.
     */
    private boolean getLocation(LocationManager locationManager) {
        mLocationManager = locationManager;
        // getting GPS status
        try {
            // A failing provider check is swallowed and leaves the field at its previous value.
            isGPSEnabled = mLocationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {

        }

        // getting network status
        try {
            isNetworkEnabled = mLocationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {

        }
        if (!isGPSEnabled && !isNetworkEnabled) {
            return false;

        } else {

            if (isGPSEnabled) {
                // Zero minimum time and zero minimum distance ask for the first fix as soon as the
                // provider has one.
                mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);

            }
            if (isNetworkEnabled) {
                mLocationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
            }

            mLocationTimer = new Timer();
            // Fallback after 20000 ms (20 seconds): if no listener has fired by then,
            // GetLastLocation reports a cached location instead. The task runs on the Timer's own
            // thread, not the UI thread.
            mLocationTimer.schedule(new GetLastLocation(), 20000);
        }
        return true;
    }

    private LocationListener locationListenerGps = new LocationListener() {
        // First fix wins: cancelling the timer stops the fallback task, and removing both
        // listeners ends updates from the other provider too.
        public void onLocationChanged(Location location) {
            mLocationTimer.cancel();
            mActivityCallback.updateLocation(location, "0");
            mLocationManager.removeUpdates(this);
            mLocationManager.removeUpdates(locationListenerNetwork);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    private LocationListener locationListenerNetwork = new LocationListener() {
        // Same as the GPS listener: a network fix cancels the timer and removes both listeners.
        public void onLocationChanged(Location location) {
            mLocationTimer.cancel();
            mActivityCallback.updateLocation(location, "0");
            mLocationManager.removeUpdates(this);
            mLocationManager.removeUpdates(locationListenerGps);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Timer fallback that stops live updates and reports the most recent cached fix from the
     * enabled providers, always with status "0".
     */
    private class GetLastLocation extends TimerTask {
        @Override
        public void run() {
            mLocationManager.removeUpdates(locationListenerGps);
            mLocationManager.removeUpdates(locationListenerNetwork);

            Location netLoc = null, gpsLoc = null;
            if (isGPSEnabled) {
                gpsLoc = mLocationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (isNetworkEnabled) {
                netLoc = mLocationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            //if there are both values use the latest one
            if (gpsLoc != null && netLoc != null) {
                // The newer fix wins by timestamp; for example, GPS at time 5000 and network at
                // 4000 gives the GPS fix. Equal times choose the network fix because the test is
                // strictly greater.
                if (gpsLoc.getTime() > netLoc.getTime()) {
                    mActivityCallback.updateLocation(gpsLoc, "0");
                }
                else {
                    mActivityCallback.updateLocation(netLoc, "0");
                }
            } else if (gpsLoc != null) {
                mActivityCallback.updateLocation(gpsLoc, "0");

            } else if (netLoc != null) {
                mActivityCallback.updateLocation(netLoc, "0");

            } else {
                // When neither provider has a cached fix, a callback is still made, with a null
                // location.
                mActivityCallback.updateLocation(null, "0");
            }
        }
    }
}
