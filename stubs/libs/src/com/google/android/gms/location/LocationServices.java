// Stand-in for Google Play services (not served by Maven Central): only the members the app calls.
// There are no Play services here.
// No location updates are ever delivered; a settings check answers SETTINGS_CHANGE_UNAVAILABLE.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {
    public static final Api<Object> API = new Api<>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public PendingResult<Status> requestLocationUpdates(com.google.android.gms.common.api.GoogleApiClient client, LocationRequest request, LocationListener listener) {
            // The listener is dropped and a failed status returned; Play services would register
            // it and deliver locations.
            return new PendingResult<>(new Status(Status.API_NOT_CONNECTED));
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(com.google.android.gms.common.api.GoogleApiClient client, LocationListener listener) {
            return new PendingResult<>(new Status(Status.API_NOT_CONNECTED));
        }
    };

    public static final SettingsApi SettingsApi = (client, request) ->
            new PendingResult<>(new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)));

    private LocationServices() {
    }
}
