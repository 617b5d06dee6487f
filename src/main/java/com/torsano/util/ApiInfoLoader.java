/*
 * Posts a form with platform, country codes, carrier, last location and hashed device id to the
 * api-info backend, and keeps the returned JSON in default shared preferences, where ApiConnection
 * reads it. refreshIfDue allows at most one request per ten seconds. refreshApiInfo runs the
 * request on the RxJava io scheduler and passes a non-empty body to storeApiInfo. When the stored
 * text changes and the new data yields a country entry, ApiManager's client is reset.
 */
package com.torsano.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dramezo.api.dto.Location;
import com.torsano.ApiManager;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.FormBody;

public class ApiInfoLoader {

    private static final String TAG = ApiInfoLoader.class.getSimpleName();
    /**
     * Time of the last request that shouldFetch allowed; the starting value of zero lets the first
     * call through.
     */
    private static long lastFetchTime = 0;

    private static RequestBody buildRequest(Context context) {
        Location location = LocationProvider.loadLastDtoLocation(context);
        android.location.Location androidLocation = LocationProvider.loadLastLocation(context);
        FormBody.Builder formBuilder = new FormBody.Builder();
        addParam(formBuilder, "platform", "Android");
        addParam(formBuilder, "apiVersion", String.valueOf(690));
        if (location != null) {
            addParam(formBuilder, "locationCountryCode", location.getCountry() == null ? null : CountryUtils.toCountryCode(location.getCountry()));
        }
        addParam(formBuilder, "localeCountryCode", Locale.getDefault().getCountry());
        addParam(formBuilder, "simCountryCode", ApiManager.getSimCountryCode(context));
        addParam(formBuilder, "networkCountryCode", ApiManager.getNetworkCountryCode(context));
        addParam(formBuilder, "networkCarrier", ApiManager.getNetworkOperatorName(context));
        if (androidLocation != null) {
            addParam(formBuilder, "latitude", String.valueOf(androidLocation.getLatitude()));
            addParam(formBuilder, "longitude", String.valueOf(androidLocation.getLongitude()));
        }
        addParam(formBuilder, "deviceId", LocationHelper.getDeviceId(context));
        return formBuilder.build();
    }

    /**
     * Null values are dropped, so an absent source such as a missing saved location sends no field
     * at all.
     */
    private static void addParam(FormBody.Builder builder, String key, String value) {
        if (value != null) {
            Logger.logVerbose(TAG, "key: " + key + ", value: " + value);
            builder.add(key, value);
        }
    }

    static public String getStoredConnectionInfo(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("KEY_TREVI_API_CONNECTION_INFO", null);
    }

    static public void refreshApiInfo(Context context) {
        Observable<String> requestObservable = requestApiInfo(context);
        // Errors are only printed; a failed or empty response leaves the stored value as it was.
        requestObservable.subscribe((json) -> {
            storeApiInfo(context, json);
        }, (error) -> {
            error.printStackTrace();
        });
    }

    static synchronized private boolean shouldFetch() {
        boolean ret = false;
        long current = System.currentTimeMillis();
        // More than 10000 ms must pass: after a fetch at t, a call at t+10000 is refused and one
        // at t+10001 is allowed. The stamp is set before the request runs, so a failed request
        // still blocks retries for the whole window. The method is synchronized, so only one of
        // several racing callers gets true.
        if (current - lastFetchTime > 10000) {
            lastFetchTime = System.currentTimeMillis();
            ret = true;
        }
        return ret;
    }

    static public void refreshIfDue(Context context) {
        if (shouldFetch()) {
            refreshApiInfo(context);
        }
    }

    /**
     * Work runs on the io scheduler, and empty bodies are filtered out, so such a stream completes
     * without anything being stored.
     */
    static private Observable<String> requestApiInfo(Context context) {
        return Observable.<String>create(emitter -> {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(ApiManager.backendUrl("https://analytics.example/api-info", "/api-info"))
                    .post(buildRequest(context))
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // url 열기에는 성공한 경우
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    // 읽은 내용이 없는 경우 --> 오류로 간주하고 Observable에서 에러 발생시킴
                    if (responseBody == null) {
                        // A successful status with no body is turned into an error, so nothing is
                        // stored.
                        emitter.onError(new IllegalStateException("Unexpected response"));
                    } else { // 응답에 성공한 경우
                        emitter.onNext(responseBody.string());
                        emitter.onComplete();
                    }
                } else { // url 열기에 실패한 경우 --> 오류로 간주하고 Observable에서 에러 발생시킴
                    emitter.onError(new IOException("Unexpected code: " + response));
                }
            } catch (IOException e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        }
        )
                .subscribeOn(Schedulers.io())
                .filter(s -> !TextUtils.isEmpty(s))
        ;
    }

    private static void storeApiInfo(Context context, String result) {
        // The old value is read before the overwrite so the change check below can compare the
        // two.
        String orgValue = getStoredConnectionInfo(context);
        Logger.logVerbose(TAG, "orgValue: " + orgValue);
        Logger.logVerbose(TAG, "result: " + result);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("KEY_TREVI_API_CONNECTION_INFO", result).apply();
        if (!TextUtils.equals(orgValue, result)) {
            // apply() updates the in-memory preferences at once, so the new ApiConnection already
            // parses the value just written.
            if (ApiConnection.getInstance(context).hasCountryInfo()) {
                Logger.logVerbose(TAG, "reload jsonRpc");
                ApiManager.resetClient();
            }
        }
    }
}
