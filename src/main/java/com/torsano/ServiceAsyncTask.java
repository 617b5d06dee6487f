/*
 * Base AsyncTask for API calls. doInBackground checks login, runs the subclass's doWork, then
 * afterRun, and stores any exception. onPostExecute then passes that exception and the result to
 * onResult on the main thread. An AuthenticationException from the first attempt clears the login
 * time, then retries the login check and doWork once. A second one also posts a LanguageEvent
 * carrying its reason. Subclasses change login behaviour through requiresLogin, checkLogin and
 * afterRun.
 */
package com.torsano;

import android.os.AsyncTask;

import com.dramezo.api.exception.AuthenticationException;
import com.torsano.event.LanguageEvent;
import com.torsano.util.ErrorReporter;
import com.torsano.util.Logger;
import com.torsano.util.LoginGate;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public abstract class ServiceAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private Params[] params;
    /**
     * Written on the background thread and read in onPostExecute. It is reset at the start of each
     * run.
     */
    private Exception exception = null;

    public ServiceAsyncTask() {

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected boolean requiresLogin() {
        return false;
    }

    protected boolean checkLogin() throws IOException, InterruptedException {
        int loginStatus = LoginGate.ensureLoggedIn(requiresLogin());
        return loginStatus == LoginGate.RESULT_SUCCESS;
    }

    @Override
    protected final Result doInBackground(Params... params) {
        Result result = null;
        try {
            exception = null;
            // Stored before doWork so subclasses can read them through getParams inside doWork.
            this.params = params;
            boolean checkLogin = checkLogin();
            // A failed check never runs doWork. onResult then receives an AuthenticationException
            // and a null result.
            if (checkLogin == false) {
                exception = new AuthenticationException("default_reason");
                Logger.logWarning("ServiceAsyncTask", "CheckLogin Failed");
            } else {
                Result workResult = doWork();
                afterRun();
                result = workResult;
            }
        } catch (AuthenticationException e) {
            Logger.logWarningWithThrowable("ServiceAsyncTask", "AutheticationException : ", e);
            try {
                LoginGate.clearLoginTime();
                boolean checkLogin = checkLogin();
                if (checkLogin == false) {
                    exception = e;
                    Logger.logWarning("ServiceAsyncTask", "CheckLogin Failed");
                } else {
                    Result workResult = doWork();
                    afterRun();
                    result = workResult;
                }
            } catch (AuthenticationException e2) {
                exception = e2;
                EventBus.getDefault().post(new LanguageEvent(e2.getReason()));
            } catch (Exception e2) {
                Logger.logWarningWithThrowable("ServiceAsyncTask", "Exception : ", e);
                exception = e2;
            }
        } catch (IOException e) {
            Logger.logWarningWithThrowable("ServiceAsyncTask", "IOException : ", e);
            exception = e;
        } catch (Exception e) {
            Logger.logWarningWithThrowable("ServiceAsyncTask", "Exception : ", e);
            ErrorReporter.report(e);
            exception = e;
        }
        return result;
    }

    protected abstract void onResult(Exception e, Result aVoid);

    protected abstract Result doWork() throws Exception;

    @Override
    protected final void onPostExecute(Result result) {
        super.onPostExecute(result);
        onResult(exception, result);
    }

    protected void afterRun() {
        LoginGate.markLoggedIn();
    }

    public Params[] getParams() {
        return params;
    }
}
