/*
 * Exposes AzarService's downloadable-content lookup as an RxJava Maybe by passing
 * ApiRequests.callOptional a Callable that queries the service with the captured client
 * properties.
 */
package com.dramezo.api.service;

import com.dramezo.api.dto.ClientProperties;
import com.dramezo.api.dto.DownloadableContentInfo;
import com.torsano.common.ApiRequests;

import java.util.concurrent.Callable;

/**
 * Observables for the AzarService.
 */
public final class DownloadableContentObservables {

    /**
     * Gets the downloadable content info for the specified client properties.
     */
    public static io.reactivex.Maybe<DownloadableContentInfo> getDownloadableContentInfo(final ClientProperties clientProperties) {
        return ApiRequests.callOptional(new Callable<DownloadableContentInfo>() {
            @Override
            public DownloadableContentInfo call() throws Exception {
                // The service lookup sits inside call(), so it happens when the callable is
                // invoked, not when the Maybe is built.
                return ApiRequests.service(AzarService.class).getDownloadableContentInfo(clientProperties);
            }
        });
    }
}
