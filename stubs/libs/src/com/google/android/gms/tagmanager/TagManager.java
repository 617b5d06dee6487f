// Stand-in for Google Play services (not served by Maven Central): only the members the app calls.
// There are no Play services here.
// A load answers a holder without a container (no Tag Manager values are ever applied).
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class TagManager {
    private static TagManager instance;

    private TagManager() {
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    /**
     * Answers at once with a holder whose container is null, whereas Play services loads a
     * container and falls back to the default resource.
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        return new PendingResult<ContainerHolder>(new ContainerHolder() {
            @Override
            public Container getContainer() {
                return null;
            }

            @Override
            public Status getStatus() {
                return new Status(Status.API_NOT_CONNECTED);
            }
        });
    }
}
