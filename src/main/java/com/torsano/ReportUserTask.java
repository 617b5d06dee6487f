/*
 * Sends a user report in the background through ServiceAsyncTask, so it gets that class's login
 * check and its single retry after an authentication failure. Only the first MatchReportRequest is
 * sent, and an empty parameter list sends nothing. onResult ignores both the result and the error.
 */
package com.torsano;

import com.dramezo.api.dto.MatchReportRequest;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.service.ReportService;

import java.io.IOException;

public class ReportUserTask extends ServiceAsyncTask<MatchReportRequest, Void, Void> {
    @Override
    protected void onResult(Exception error, Void aVoid) {

    }

    @Override
    protected Void doWork() throws Exception {
        return sendReports();
    }

    protected Void sendReports() throws AuthenticationException, IOException {
        MatchReportRequest[] request = getParams();


        if (request.length > 0) {
            ApiManager.createApiProxy(ReportService.class)
                    .reportUser(request[0]);
        }

        return null;
    }
}
