// Stand-in for Instance ID in Google Play services (not served by Maven Central): only the members the
// app calls. It hands out only a token a caller gave through setStandInToken (a test or a setting);
// without one, getToken fails with an IOException as it does on a device without Play services.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {
    private static final InstanceID instance = new InstanceID();
    private static volatile String standInToken;

    public static InstanceID getInstance(Context context) {
        return instance;
    }

    public static void setStandInToken(String token) {
        standInToken = token;
    }

    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        // The same token is returned for any sender and scope; Play services issues one per pair.
        String token = standInToken;
        if (token == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return token;
    }
}
