/*
 * Obtains a GCM registration token, registers it with the app's server and subscribes it to the
 * topic channels. Whether the whole sequence succeeded is recorded in default SharedPreferences
 * under sentTokenToServer. onHandleIntent clears that flag first, then calls registerWithServer
 * and subscribeToTopics in that order, so a failed server registration also skips topic
 * subscription. Any exception leaves the flag false.
 */
package com.torsano.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.service.android.GcmService;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.torsano.ApiManager;
import com.torsano.util.Logger;
import com.torsano.util.LoginGate;

import java.io.IOException;

public class AzarRegistrationIntentService extends IntentService {

    private static final String tag = AzarRegistrationIntentService.class.getSimpleName();

    /**
     * Each name is subscribed as /topics/<name>.
     */
    private static final String[] topics = {"global"};

    public AzarRegistrationIntentService() {
        super(tag);
    }

    /**
     * IntentService runs this on a worker thread, one intent at a time, which is why the blocking
     * token and network calls can be made here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        final String key_sentTokenToServer = "sentTokenToServer";
        sharedPreferences.edit().putBoolean(key_sentTokenToServer, false)
                .apply();
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(ApiManager.senderId, "GCM", null);

            Logger.logInfo(tag,"GCM Registration Token received");

            registerWithServer(token);

            // Subscribe to topic channels
            subscribeToTopics(token);

            sharedPreferences.edit().putBoolean(key_sentTokenToServer, true)
                    .apply();
        } catch (Exception e) {
            Logger.logDebugWithThrowable(tag, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(key_sentTokenToServer, false)
                    .apply();
        }
    }

    /**
     * Throws AuthenticationException unless LoginGate reports a successful login, so the token is
     * sent only from a logged-in session.
     */
    private void registerWithServer(String token) throws Exception {
        if (LoginGate.ensureLoggedIn(true) != LoginGate.RESULT_SUCCESS) {
            throw new AuthenticationException("default_reason");
        }

        GcmService gcmService = ApiManager.createApiProxy(GcmService.class);
        gcmService.registerGcm(token);
    }

    private void subscribeToTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : topics) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
