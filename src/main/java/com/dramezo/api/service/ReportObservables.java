/*
 * Exposes ReportService.reportMatch as an RxJava Completable through ApiRequests.run.
 */
package com.dramezo.api.service;

import com.dramezo.api.dto.MatchReportRequest;
import com.torsano.common.ApiRequests;

import io.reactivex.Completable;

/**
 * Observables for the ReportService.
 */
public final class ReportObservables {

    /**
     * Reports a match and its peer.
     */
    public static Completable reportMatch(final MatchReportRequest request) {
        return ApiRequests.run(new ApiRequests.ThrowingAction() {
            @Override
            public void run() throws Exception {
                // Calls reportMatch, not the deprecated reportUser, which takes the same
                // MatchReportRequest.
                ApiRequests.service(ReportService.class).reportMatch(request);
            }
        });
    }
}
