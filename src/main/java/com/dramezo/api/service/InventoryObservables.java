package com.dramezo.api.service;

import com.dramezo.api.dto.InventoryItem;
import com.torsano.common.ApiRequests;

import io.reactivex.Single;

import java.util.concurrent.Callable;

/**
 * Observables for the InventoryService.
 */
public final class InventoryObservables {

    /**
     * Gets the user's inventory item specified by the {@code itemId} param.
     */
    public static Single<InventoryItem> getInventoryItem(final String itemId) {
        // itemId is captured exactly as passed, including null. The lookup happens only when the
        // callable runs.
        return ApiRequests.call(new Callable<InventoryItem>() {
            @Override
            public InventoryItem call() throws Exception {
                return ApiRequests.service(InventoryService.class).getInventoryItem(itemId);
            }
        });
    }
}
