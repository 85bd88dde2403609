/*
 * Gets the device location while the activity is resumed and reports each fix, or a failure code,
 * to the subclass through onLocation and onLocationFail. onResume starts location when
 * locationEnabled is set, and onPause stops it. Starting checks the permissions first and asks for
 * them if they are missing. When locationNeeded is set, it also checks the system location
 * settings and may show a resolution dialog. Each start arms a 10-second timeout that the first
 * fix cancels, and every failure path clears locationEnabled so later resumes do not retry until a
 * subclass sets it again.
 */
package cz.pelvoro.pillow.activities.car;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public abstract class LocationActivity extends BaseActivity {

    /**
     * Codes passed to onLocationFail to tell the failure causes apart.
     */
    protected static final int ERROR_NO_GPS = 0;
    protected static final int ERROR_TIMEOUT = 1;
    protected static final int ERROR_GPS_DISABLED = 2;
    protected static final int ERROR_GPS_DENIED = 3;

    /**
     * Distinct request codes separate the settings-dialog result from the permission result.
     */
    private static final int REQUEST_LOCATION_SETTINGS = 1000;
    private static final int REQUEST_LOCATION = 1001;

    private FusedLocationProviderClient locationClient;

    /**
     * Most recent fix; it stays null until the first result arrives.
     */
    private Location location = null;
    private Handler noLocationHandler = null;
    /**
     * Lets the asynchronous settings callback ignore a result that completes after onPause.
     */
    private boolean resumed = false;

    /**
     * When true, the location settings are checked, and a change is offered, before updates are
     * requested.
     */
    protected boolean locationNeeded = false;
    /**
     * Cleared by every failure path; onResume starts location only while it is true.
     */
    protected boolean locationEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        locationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    protected void startLocation() {
        // When permission is missing, the request's outcome goes to onRequestPermissionsResult,
        // which reacts only to denial.
        if (checkLocationPermission()) {
            startLocationUpdates();
        } else {
            requestLocationPermission();
        }
    }

    protected void stopLocation() {
        // Cancels the pending timeout and the updates. The null checks let this run before any
        // start has happened.
        if (noLocationHandler != null) {
            noLocationHandler.removeCallbacks(noLocationRunnable);
        }
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;
        if (locationEnabled) {
            startLocation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        resumed = false;
        stopLocation();
    }

    private void locationSettings(final LocationRequest locationRequest) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Makes the resolution dialog show even when the device would otherwise skip it.
        builder.setAlwaysShow(true);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                // The check may finish after onPause; bailing out keeps updates and the timeout
                // from starting on a paused activity.
                if (!resumed) {
                    return;
                }
                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                    noLocationHandler = new Handler();
                    // Same start as the branch without the settings check: updates plus a 10000 ms
                    // timeout that fails with ERROR_TIMEOUT unless a fix arrives first.
                    noLocationHandler.postDelayed(noLocationRunnable, 10000L);
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        // Shows the system dialog; its outcome comes back to onActivityResult
                        // under REQUEST_LOCATION_SETTINGS.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                resolvable.startResolutionForResult(LocationActivity.this, REQUEST_LOCATION_SETTINGS);
                            } catch (IntentSender.SendIntentException | ClassCastException e) {
                                locationEnabled = false;
                                onLocationFail(ERROR_NO_GPS);
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            locationEnabled = false;
                            onLocationFail(ERROR_NO_GPS);
                            break;
                    }
                }
            }
        });
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        if (checkLocationPermission()) {
            // High accuracy with both the interval and the fastest interval at 10000 ms, so fixes
            // come at most every 10 seconds.
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(10000L);
            locationRequest.setFastestInterval(10000L);
            if (locationNeeded) {
                locationSettings(locationRequest);
            } else {
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                noLocationHandler = new Handler();
                noLocationHandler.postDelayed(noLocationRunnable, 10000L);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION_SETTINGS) {
            // Any result other than OK, including a cancelled dialog, counts as location disabled.
            if (resultCode != RESULT_OK) {
                locationEnabled = false;
                onLocationFail(ERROR_GPS_DISABLED);
            }
        }
    }

    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION) {
            // Re-checks the permissions rather than reading grantResults, so a denial of either
            // permission fails.
            if (!checkLocationPermission()) {
                locationEnabled = false;
                onLocationFail(ERROR_GPS_DENIED);
            }
        }
    }

    private boolean checkLocationPermission() {
        // Both fine and coarse location must be granted; one alone returns false.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public Location getLocation() {
        return location;
    }

    protected abstract void onLocation(Location location);

    protected abstract void onLocationFail(int error);

    /**
     * Fires if no fix arrives within the timeout and disables location before reporting the
     * failure.
     */
    Runnable noLocationRunnable = new Runnable() {
        @Override
        public void run() {
            locationEnabled = false;
            onLocationFail(ERROR_TIMEOUT);
        }
    };

    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // Takes the newest fix in the batch. Each result cancels the timeout, which is never
            // re-armed, so later gaps between fixes cause no failure.
            location = locationResult.getLastLocation();
            if (noLocationHandler != null) {
                noLocationHandler.removeCallbacks(noLocationRunnable);
            }
            onLocation(location);
        }
    };

}
