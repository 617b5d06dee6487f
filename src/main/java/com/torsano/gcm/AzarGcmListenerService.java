/*
 * Receives GCM downstream messages and logs the sender plus the bundle's type and payload fields.
 * A message with a non-null payload is passed, with its type, to a new GcmMessageHandler2 for
 * processing.
 */
package com.torsano.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.torsano.util.Logger;

public class AzarGcmListenerService extends GcmListenerService {

    private static final String tag = AzarGcmListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Logger.logDebug(tag,"From: " + from);
        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }

        String type = data.getString("type");
        String message = data.getString("payload");
        Logger.logDebug(tag,"type: " + type);
        Logger.logDebug(tag,"payload: " + message);

        // A bundle without a payload is dropped after logging.
        if(message != null){
            new GcmMessageHandler2(getApplicationContext(),type,message).processMessage();
        }

    }
}
