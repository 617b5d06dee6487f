/*
 * Turns device locations into server updates: updateLocation subscribes to LocationProvider and,
 * for each fix, runs LocationUpdateTask on the AsyncTask thread pool. The task reverse-geocodes
 * the fix through the maps geocode JSON endpoint and saves that result. It then sends position and
 * place to UserProfileService.updateLocationV2, stores the answer in ApiManager and posts a
 * MatchLocationEvent. Device ids are SHA-256 hashes of the Android ID cached in a static field,
 * and time zone ids come from the default TimeZone.
 */
package com.torsano.util;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.provider.Settings;

import com.dramezo.api.dto.LocationUpdateRequest;
import com.dramezo.api.dto.LocationUpdateResponse;
import com.dramezo.api.dto.Position;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.service.UserProfileService;
import com.torsano.ApiManager;
import com.torsano.ServiceAsyncTask;
import com.torsano.common.ApiRequests;
import com.torsano.event.MatchLocationEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper {
    private static final String TAG = LocationHelper.class.getSimpleName();

    /**
     * Filled by the first getDeviceId call with a non-null context and reused from then on.
     */
    private static String cachedDeviceId = null;

    private static class LocationUpdateTask extends ServiceAsyncTask {
        private Location location;
        /**
         * Set while the update is sent and read again when the result is handled, so the local
         * geocode stays as a fallback when the server returns nothing.
         */
        private com.dramezo.api.dto.Location resultLocation;

        public LocationUpdateTask(Location location) {
            this.location = location;
        }

        @Override
        protected Object doWork() throws Exception {
            return updateLocationOnServer();
        }

        @Override
        protected void onResult(Exception exception, Object result) {
            handleResult(exception, (LocationUpdateResponse) result);
        }

        protected LocationUpdateResponse updateLocationOnServer() throws Exception {
            Position pos = null;
            // With no fix, or when background use is restricted, pos and resultLocation stay null,
            // yet the request is still sent with only network type and country code.
            if (location != null && ApiManager.isNotBackgroundRestricted()) {
                pos = new Position(location.getLatitude(), location.getLongitude());
                resultLocation = reverseGeocode(location);
                LocationProvider.saveLastDtoLocation(ApiManager.getAppContext(), resultLocation);
            }
            LocationUpdateResponse response = null;
            // Not being logged in yields a null response; any other exception leaves this method.
            try {
                UserProfileService userProfileService = ApiRequests.getService(UserProfileService.class);
                Logger.logDebug(TAG, "update location pos: " + pos + " loc: " + resultLocation);
                response = userProfileService.updateLocationV2(new LocationUpdateRequest(pos, resultLocation, ApiManager.getNetworkType(), ApiManager.getCurrentCountryCode()));
            } catch (AuthenticationException e) {
                // ignore if not logged in
            }
            return response;
        }

        protected void handleResult(Exception exception, LocationUpdateResponse response) {
            com.dramezo.api.dto.Location checkedLocation = null;
            // The server's primary location replaces the locally geocoded one; without a response,
            // the geocoded value is used as it is.
            if (response != null) {
                resultLocation = response.getPrimaryLocation();
                checkedLocation = response.getSecondaryLocation();
                ApiManager.setMatchSettings(response.getMatchSettingsInfo());
            }
            // Nothing is stored or posted unless a country is known.
            if (resultLocation != null && resultLocation.getCountry() != null) {
                ApiManager.setLocation(resultLocation);
                ApiManager.setAlternateLocation(checkedLocation);
                EventBus.getDefault().post(new MatchLocationEvent(resultLocation, checkedLocation));
            }
        }
    }

    public static void updateLocation() {
        Logger.logDebug(TAG, "updateLocation");
        LocationProvider locationProvider = LocationProvider.create(ApiManager.getAppContext());
        locationProvider.getLocationObservable().subscribe((location) -> {
            Logger.logDebug(TAG, "location updated: " + location);
            new LocationUpdateTask(location).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }, (error) -> {
            Logger.logDebugWithThrowable(TAG, "onObservableLocationError", error);
        }, () -> {
            Logger.logDebug(TAG, "updateLocation : onComplete");
        });
    }

    public static Position getLastPosition(Context context) {
        LocationProvider locationProvider = LocationProvider.create(context);
        Location location = locationProvider.getLastKnownLocation();
        return location != null ? new Position(location.getLatitude(), location.getLongitude()) : null;
    }

    public static com.dramezo.api.dto.Location reverseGeocode(Location location) {
        String city = null;
        String country = null;
        String state = null;
        JSONObject jsonObject = location != null ? fetchGeocodeJson(location.getLatitude(), location.getLongitude()) : null;
        if (jsonObject != null) {
            try
            {
                JSONArray results = jsonObject.getJSONArray("results");
                // Only the first result is read, and in each address component only the first
                // listed type decides the field. A locality gives the city and a country gives the
                // country, both as long names, while administrative_area_level_1 gives the state
                // as its short name. For example, components [locality Paris, country France] give
                // city Paris, country France and state null.
                if (results != null && results.length() > 0) {
                    JSONObject result = results.getJSONObject(0);
                    //Address Components
                    JSONArray acJsonArray = result.getJSONArray("address_components");

                    for (int i = 0; i < acJsonArray.length(); i++) {
                        JSONObject itemAC = acJsonArray.getJSONObject(i);
                        JSONArray type = itemAC.getJSONArray("types");
                        String resultType = type.getString(0);

                        if (resultType.equals("locality")) {
                            city = itemAC.getString("long_name");
                        } else if (resultType.equals("country")) {
                            country = itemAC.getString("long_name");
                        } else if (resultType.equals("administrative_area_level_1")) {
                            state = itemAC.getString("short_name");
                        }
                    }
                }
            } catch (JSONException e) {
                // A missing key stops parsing, but fields read before it are kept.
                e.printStackTrace();
            }
        }
        Logger.logDebug(TAG, city + ":" + country + ":" + state);
        // A Location is always returned, possibly with every place field null, and it carries the
        // current time zone id.
        return new com.dramezo.api.dto.Location(country, state, city, getTimeZoneId(), null, null, null);
    }

    public static String getDeviceId(Context context) {
        String deviceId;
        if (cachedDeviceId != null) {
            deviceId = cachedDeviceId;
        } else if (context == null) {
            deviceId = null;
        } else {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            Logger.logDebug(TAG, "deviceId: " + deviceId);
            // Only the hash of the fixed prefix plus the raw id is cached and returned.
            cachedDeviceId = hashSha256("AZARAPP" + deviceId);
            Logger.logDebug(TAG, "hashedDeviceId: " + cachedDeviceId);
            deviceId = cachedDeviceId;
        }
        return deviceId;
    }

    public static String getTimeZoneId() {
        TimeZone tz = TimeZone.getDefault();
        String timeZoneId = tz.getID();
        Logger.logDebug(TAG, "timeZoneId: " + timeZoneId);
        return timeZoneId;
    }

    private static String hashSha256(String input) {
        MessageDigest mDigest;
        try {
            mDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("no SHA-256 found!");
        }
        // getBytes uses the platform default charset; the 32-byte digest becomes 64 lowercase hex
        // characters.
        byte[] result = mDigest.digest(input.getBytes());
        return new String(Hex.encodeHex(result));
    }

    public static JSONObject fetchGeocodeJson(double latitude, double longitude) {
        JSONObject jsonObject = null;
        if (!"playstoreNormal".equals("china")) {
            // Exactly (0, 0) is treated as no fix and skips the request.
            if (latitude != 0 || longitude != 0) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(ApiManager.backendUrl("https://maps.google.com", "") + "/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&sensor=false")
                        .build();

                try {
                    // The call is synchronous, so it must run off the main thread. The HTTP status
                    // is not checked, and a non-JSON body ends in a JSONException and a null
                    // result.
                    Response response = client.newCall(request).execute();
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String response_string = responseBody.string();
                        jsonObject = new JSONObject(response_string);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.logWarningWithThrowable(TAG, "Google Map API를 통해 위치를 얻는데 실패하였습니다.", e);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.logWarningWithThrowable(TAG, "Google Map API를 통해 위치를 얻는데 실패하였습니다.", e);
                }
            }
        }
        return jsonObject;
    }
}
