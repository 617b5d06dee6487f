/*
 * ServiceAsyncTask variant whose login check always passes, and which leaves the logged-in mark
 * untouched after doWork succeeds.
 */
package com.torsano;

import java.io.IOException;

public abstract class UnauthenticatedAsyncTask<Params, Progress, Result> extends ServiceAsyncTask<Params, Progress, Result> {

    @Override
    protected boolean checkLogin() throws IOException, InterruptedException {
        return true;
    }

    @Override
    protected void afterRun() {
        //should not mark logged in
    }
}
