/*
 * Shows the splash screen and, on resume, tries to log in again with credentials saved for the
 * last login type. A successful login records the login and tells the host activity that init is
 * complete. Without saved credentials the activity is told after a short delay that waiting
 * changed to true. A failed login tells it at once that waiting changed to false. Both async
 * chains stop at fragment teardown, so callbacks never reach a detached fragment.
 */
package com.torsano;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsano.analytics.Analytics;
import com.torsano.analytics.parameter.ScreenName;
import com.torsano.android.R;
import com.torsano.base.FragmentLifecycle;
import com.torsano.base.LifecycleFragment;
import com.dramezo.api.dto.LoginResponse;
import com.torsano.base.rx.RxTransformers.CompletableTransformers;
import com.torsano.base.rx.RxTransformers.SingleTransformers;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.login.LoginController;
import com.torsano.login.LoginManager2;
import com.torsano.login.LoginType;
import com.torsano.util.AccountHelper;
import com.torsano.util.LoginGate;

import io.reactivex.Completable;

import java.util.concurrent.TimeUnit;

import static com.torsano.util.Logger.logDebug;
import static com.torsano.util.Logger.logVerbose;

public class SplashFragment extends LifecycleFragment {

    private static final String TAG = SplashFragment.class.getSimpleName();

    private Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logVerbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The application context outlives the activity and is used by the login success callback.
        appContext = getActivity().getApplicationContext();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logVerbose(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logVerbose(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.layout_splash, container, false);
        
        return view;
    }
    
    @Override
    public void onResume() {
        logVerbose(TAG, "onResume");
        super.onResume();

        Analytics.logScreen(ScreenName.INTRO);

        // The offline flag skips one login attempt and is cleared, so the next resume tries again.
        if (ApiManager.offlineMode) {
            ApiManager.offlineMode = false;
        } else {
            tryLogin();
        }
    }
    
    public void tryLogin() {
        final Activity activity = getActivity();
        // Bails out when the fragment is detached or its activity is closing, since the handler
        // needs a live activity.
        if (activity == null || !isAdded() || activity.isFinishing()) {
            return;
        }

        LoginType loginType = LoginManager2.getLoginType();
        // Each null short-circuits the next step, so a missing login type or handler ends in a
        // null credential.
        LoginController loginHandler = (loginType == null)? null :loginType.createLoginHandler(activity);
        Parcelable externalLoginResult = (loginHandler == null)? null :loginHandler.getCredentials();

        logVerbose(TAG, "loginType = " + loginType);
        logVerbose(TAG, "externalLoginResult = " + externalLoginResult);
        
        // No saved credentials means no automatic login; the activity decides where to go.
        if (externalLoginResult == null) {
            navigateFromSplash(false);
            return;
        }

        // Retries follow the shared policy, results arrive on the main thread, and the chain is
        // cut when the fragment is destroyed.
        loginHandler.login(externalLoginResult, false)
                .retry(LoginGate.retryPolicy)
                .observeOn(AppSchedulers.mainScheduler())
                .compose(SingleTransformers.<LoginResponse>takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY)))
                .subscribe(response -> {
                    logDebug(TAG, "tryLogin#onSuccess");

                    AccountHelper.onLoggedIn(appContext);
                    ApiManager.updateLoginTime();
                    ((LoginFragmentListener) activity).onInitComplete();
                }, throwable -> {
                    logDebug(TAG, "tryLogin#onError throwable = " + throwable.toString());
                    navigateFromSplash(true);
                });
    }
    
    private void navigateFromSplash(boolean usePopup) {
        if (getActivity() != null) {
            // A failed login reports at once with false; the no-credentials path waits 1500 ms and
            // then reports true.
            if (usePopup) {
                ((LoginFragmentListener)getActivity()).onWaitingChanged(false);
            } else {
                Completable.timer(1500L, TimeUnit.MILLISECONDS)
                    .observeOn(AppSchedulers.mainScheduler())
                    .compose(CompletableTransformers.takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY_VIEW)))
                    .subscribe(
                        () -> ((LoginFragmentListener) getActivity()).onWaitingChanged(true),
                        throwable -> { }
                    );
            }
        }
    }

    @Override
    public void onPause() {
        logVerbose(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
