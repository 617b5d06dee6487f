/*
 * Supplies the device location as a one-shot stream and keeps last-known locations in the default
 * SharedPreferences. getLocationObservable uses Play services fused updates when Play services are
 * available and coarse location permission is granted; otherwise it uses LocationManager updates.
 * The first non-mock fix is saved and ends the stream, and after 30 seconds without a fix the
 * stream stops. When the stream ends empty, the stored location is used instead, and failing that
 * the manager's last known fix. The client, listener and manager fields hold the current request
 * so that doFinally can remove the updates and disconnect. showLocationServicesDialog separately
 * checks the location settings and asks the user to turn them on.
 */
package com.torsano.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.torsano.model.JsonLocation;
import com.torsano.util.jsonrpc.JsonUtil;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class LocationProvider {

    private static final String TAG = LocationProvider.class.getSimpleName();

    private final Context context;
    /**
     * Set when a Play services request or the settings dialog starts; disposePlayServiceClient
     * clears it together with playServiceListener.
     */
    private GoogleApiClient apiClient;
    private com.google.android.gms.location.LocationListener playServiceListener;
    /**
     * Set only by requestLegacyLocation, together with legacyListener;
     * removeLocationManagerUpdates clears both.
     */
    private LocationManager locationManager;
    private LocationListener legacyListener;

    private LocationProvider(Context context) {
        this.context = context;
    }

    public static LocationProvider create(Context context) {
        return new LocationProvider(context);
    }

    /**
     * True only when Play services report SUCCESS and ACCESS_COARSE_LOCATION is granted. If either
     * is missing, getLocationSource takes the LocationManager path.
     */
    private boolean hasLocationPermission() {
        int fineLocationPermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS && fineLocationPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A stored location wins over the system one, so once any fix has been saved the
     * LocationManager is no longer consulted. Returns null when neither exists.
     */
    public Location getLastKnownLocation() {
        Logger.logDebug(TAG, "getLastKnownLocation");
        Location location;

        location = getPreferenceLocation();
        if (location != null) {
            Logger.logDebug(TAG, "location from Preference: " + location);
        } else {
            location = getLastKnownLocationFromManager();
        }

        return location;
    }

    public Observable<Location> getLocationObservable() {
        // The source emits at most one location and then completes. Nulls are dropped, each fix is
        // saved, the timer cuts the wait at 30 s, and cleanup runs on completion, error or
        // dispose. Only an empty completion triggers the fallback; an error such as a failed
        // connection passes through switchIfEmpty unchanged.
        return getLocationSource()
                .filter(location -> location != null)
                .doOnNext(this::saveLastLocation)
                .takeUntil(Observable.timer(30L, TimeUnit.SECONDS))
                .doFinally(() -> {
                    disposePlayServiceClient();
                    removeLocationManagerUpdates();
                })
                .switchIfEmpty(Maybe.fromCallable(this::getLastKnownLocation).toObservable()); // fall back to the last known location, or nothing
    }

    private Location getLastKnownLocationFromManager() {
        Location location;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers that match createCriteria are considered; if none matches, the
        // result is null.
        String bestProvider = locationManager.getBestProvider(createCriteria(), true);
        if (bestProvider == null) {
            location = null;
        } else {
            //noinspection ResourceType
            location = locationManager.getLastKnownLocation(bestProvider);
            // isFromMockProvider exists from API 18 (JELLY_BEAN_MR2); below that level, mock fixes
            // are not filtered out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && location != null && location.isFromMockProvider()) {
                Logger.logVerbose(TAG, "ignore last location from mock provider");
                location = null;
            }
        }
        return location;
    }

    private void disposePlayServiceClient() {
        Logger.logDebug(TAG, "dispose getLocationFromPlayService");
        // Updates can only be removed while the client is connected. The fields are nulled either
        // way so that a later request starts fresh.
        if (apiClient != null && apiClient.isConnected()) {
            if (playServiceListener != null) {
                com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, playServiceListener);
            }
            apiClient.disconnect();
        }

        apiClient = null;
        playServiceListener = null;
    }

    private void removeLocationManagerUpdates() {
        Logger.logDebug(TAG, "dispose locationManager");

        // Both fields are cleared even when no updates were ever requested.
        if (locationManager != null && legacyListener != null) {
            locationManager.removeUpdates(legacyListener);
        }
        locationManager = null;
        legacyListener = null;
    }

    private Observable<Location> getLocationSource() {
        if (hasLocationPermission())
            return requestPlayServiceLocation();
        else
            return requestLegacyLocation();
    }

    /**
     * Only latitude and longitude are kept, as JSON under KEY_LAST_KNOWN_LOCATION, so accuracy,
     * time and provider are lost. A serialization failure is printed and the earlier stored value
     * stays.
     */
    private void saveLastLocation(Location location) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            JsonLocation jsonLocation = new JsonLocation(location.getLatitude(), location.getLongitude());
            String value = new ObjectMapper().writeValueAsString(jsonLocation);
            prefs.edit().putString("KEY_LAST_KNOWN_LOCATION", value).apply();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the whole DTO as JSON under its own key, separate from the Location that
     * saveLastLocation keeps.
     */
    public static void saveLastDtoLocation(Context context, com.dramezo.api.dto.Location dtoLocation) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            String value = new ObjectMapper().writeValueAsString(dtoLocation);
            prefs.edit().putString("KEY_LAST_KNOWN_DTO_LOCATION", value).apply();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing was stored or when the stored JSON cannot be read.
     */
    public static com.dramezo.api.dto.Location loadLastDtoLocation(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String value = prefs.getString("KEY_LAST_KNOWN_DTO_LOCATION", null);
        if (value == null) {
            return null;

        } else {
            try {
                return JsonUtil.fromJson(value, com.dramezo.api.dto.Location.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private Location getPreferenceLocation() {
        return loadLastLocation(context);
    }

    /**
     * Rebuilds a Location with the provider name "preference" from the stored latitude and
     * longitude. Unknown JSON fields are ignored, and a parse failure gives null.
     */
    public static Location loadLastLocation(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String value = prefs.getString("KEY_LAST_KNOWN_LOCATION", null);

        if (value == null) {
            return null;

        } else {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            try {
                Location location = new Location("preference");
                JsonLocation jsonLocation = objectMapper.readValue(value, JsonLocation.class);
                location.setLatitude(jsonLocation.getLatitude());
                location.setLongitude(jsonLocation.getLongitude());
                return location;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private Observable<Location> requestPlayServiceLocation() {

        // Runs on subscribe: it builds and connects a client. The listener is installed only once
        // onConnected fires, and a failed connection becomes a stream error.
        return Observable.create((ObservableEmitter<Location> emitter) -> {
            Logger.logDebug(TAG, "location from play service");
            apiClient = new GoogleApiClient.Builder(context)
                    .addApi(com.google.android.gms.location.LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            Logger.logDebug(TAG, "onConnected");
                            // Mock fixes are skipped and updates keep coming. The first real fix
                            // is emitted and completes the stream, and doFinally then removes this
                            // listener.
                            playServiceListener = location -> {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && location.isFromMockProvider()) {
                                    Logger.logVerbose(TAG, "ignore location from mock provider");
                                } else {
                                    emitter.onNext(location);
                                    emitter.onComplete();
                                }
                            };
                            // apiClient is read from the shared field, which
                            // disposePlayServiceClient may already have cleared; null ends the
                            // stream with an error.
                            if (apiClient != null) {
                                com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, createLocationRequest(), playServiceListener);
                            } else {
                                emitter.onError(new RuntimeException("googleApi client is null"));
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                        }
                    })
                    .addOnConnectionFailedListener(result -> {
                        emitter.onError(new RuntimeException("Connection Failed"));
                    })
                    .build();
            apiClient.connect();
        });
    }

    private LocationRequest createLocationRequest() {
        LocationRequest request = new LocationRequest();
        // Updates are asked for every 10000 ms and accepted no faster than every 5000 ms, at
        // balanced power; only the first usable fix matters here.
        request.setInterval(10000L);
        request.setFastestInterval(5000L);
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        return request;
    }

    private Observable<Location> requestLegacyLocation() {
        return Observable.create((ObservableEmitter<Location> emitter) -> {
            Logger.logDebug(TAG, "location from legacy location manager");

            // Null and mock fixes are ignored; the first real fix is emitted and completes the
            // stream.
            legacyListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location == null) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && location.isFromMockProvider()) {
                        Logger.logVerbose(TAG, "ignore legacy location from mock provider");
                    } else {
                        emitter.onNext(location);
                        emitter.onComplete();
                    }
                }

                @Override
                public void onStatusChanged(String s, int action, Bundle bundle) {
                }

                @Override
                public void onProviderEnabled(String s) {
                }

                @Override
                public void onProviderDisabled(String s) {
                }
            };
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String providerCriteria = locationManager.getBestProvider(createCriteria(), true);
            // With no enabled provider the stream ends empty, so the last known location is used.
            if (providerCriteria == null) {
                emitter.onComplete();
                return;
            }
            // minTime 0 and minDistance 0 ask for fixes as soon as possible. Callbacks arrive on
            // the main looper, so the subscribing thread needs no looper of its own.
            locationManager.requestLocationUpdates(providerCriteria, 0, 0, legacyListener, Looper.getMainLooper());
        });
    }

    /**
     * Coarse accuracy and low power, with no altitude, bearing or speed requirement. Both the
     * last-known lookup and the legacy request use these criteria to pick a provider.
     */
    private static Criteria createCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);

        return criteria;
    }

    /**
     * Builds its own client in the shared field and checks whether high-accuracy location settings
     * are met. When the settings can be resolved, it starts the system dialog on the given
     * activity.
     */
    public void showLocationServicesDialog(final Activity activity) {
        Logger.logVerbose(TAG, "showLocationServiceOnPopup()");
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(com.google.android.gms.location.LocationServices.API)
                .build();

        apiClient.connect();

        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder result = new LocationSettingsRequest.Builder().addLocationRequest(request);
        com.google.android.gms.location.LocationServices.SettingsApi.checkLocationSettings(apiClient, result.build()).setResultCallback(result1 -> {
            // don't use this client anymore, it is disconnected here
            disposePlayServiceClient();

            Status status = result1.getStatus();
            Logger.logVerbose(TAG, "status.getStatusCode() : " + status.getStatusCode());
            // Any other status code matches no case, so nothing is shown.
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    // All location settings are satisfied.
                    Logger.logDebug(TAG, "Already gps on (nothing to do");
                    break;
                // The activity receives this dialog's outcome under request code 1.
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog; the result arrives in onActivityResult().
                        status.startResolutionForResult(activity, 1);
                    } catch (IntentSender.SendIntentException e) {
                        // Ignore the error.
                    }
                    break;
            }
        });
    }
}
