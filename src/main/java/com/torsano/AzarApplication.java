/*
 * Runs the process-wide startup sequence. When onCreate runs outside the guard process, it
 * installs ProcessGuard and stores the instance that getInstance returns. It then initializes
 * crash reporting, attribution, the API layer, the Facebook SDK, billing, a global exception
 * handler, WebRTC, Fresco and Branch in a fixed order. ApiManager.init must come before
 * checkAccountLogin, which returns early when ApiManager is not initialized, and before
 * initWebRtc, which may set ApiManager.webRtcUnavailable. Crash reporting is set up ahead of every
 * later step, including the Rx handler that logs to Crashlytics.
 */
package com.torsano;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.dramezo.api.service.AccountService;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.process.guard.ProcessGuard;
import com.torsano.android.R;
import com.torsano.billing.BillingManager;
import com.torsano.common.callback.AudioRouteManager;
import com.torsano.login.FacebookLoginProvider;
import com.torsano.manager.ErrorClassifier;
import com.torsano.util.Logger;
import com.torsano.util.AttributionReporter;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;
import io.reactivex.plugins.RxJavaPlugins;

import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;

public class AzarApplication extends Application {
    private static final String TAG = AzarApplication.class.getSimpleName();
    /**
     * Assigned only after the guard-process check, so getInstance returns null inside the guard
     * process and before onCreate has run.
     */
    private static AzarApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Skip initialization when running in the guard's own process
        if (ProcessGuard.isInGuardProcess(this)) {
            return;
        }
        // Initialize Process Guard
        ProcessGuard.install(this);
        AzarApplication.instance = this;

        initCrashReporting();
        initAdjust();
        ApiManager.init(getApplicationContext());
        initFacebookSdk();
        initPlaceholder();
        checkAccountLogin();
        initBilling();
        initExceptionHandler();
        initWebRtc();
        NoOpHelper.onInit(this);
        initFresco();
        initBranch();
        Logger.logVerbose(TAG, "adwords_launch");
    }

    private void initBilling() {
        // The purchase listener is set once, at startup, on the billing manager's shared instance.
        BillingManager.getInstance().setPurchaseListener(PurchaseTimeSaver.INSTANCE);
    }

    private void initPlaceholder() {
        // Intentionally empty
    }

    protected void initCrashReporting() {
        Fabric.with(this, new Answers(), new Crashlytics());
        // Set device information
        Crashlytics.setString("build.manufacturer", Build.MANUFACTURER);
        Crashlytics.setString("build.model", Build.MODEL);
    }

    private void initAdjust() {
        // The token comes from string resources; the environment is always production, and SUPRESS
        // silences the SDK's own logging.
        String appToken = getString(R.string.adjust_app_token);
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        config.setLogLevel(LogLevel.SUPRESS);

        Adjust.onCreate(config);
        // Adjust tracks sessions through per-activity resume and pause calls, which these
        // callbacks supply for every activity in the process.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Forwards only resume and pause to Adjust; every other lifecycle callback is empty.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }
    }

    protected void checkAccountLogin() {
        // No request is made when ApiManager did not finish initializing.
        if (!ApiManager.isInitialized()) {
            return;
        }

        // Runs on the shared AsyncTask pool so the network call stays off the main thread; any
        // exception from checkLogin is swallowed, so a failed check never interrupts startup.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            AccountService proxy = ApiManager.createApiProxy(AccountService.class);
            try {
                proxy.checkLogin();
            } catch (Exception ignored) {
            }
        });
    }

    protected void initFacebookSdk() {
        FacebookSdk.setApplicationId(getString(R.string.fb_app_id));
        FacebookSdk.setLegacyTokenUpgradeSupported(true);
        // The callback runs FacebookLoginProvider.completeLogout once the SDK reports that it has
        // finished initializing.
        FacebookSdk.sdkInitialize(getApplicationContext(),
                                  FacebookLoginProvider::completeLogout);
    }

    protected void initExceptionHandler() {
        // The previous handler is captured so the new one can chain to it after restoring the
        // audio state, leaving the platform's normal crash handling in place.
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler =
                Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            AudioRouteManager.restoreAudioState(audioManager);
            defaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
        });

        // Errors that RxJava cannot deliver to any subscriber are routed to onRxError instead of
        // RxJava's default handling.
        RxJavaPlugins.setErrorHandler(this::onRxError);
    }

    /**
     * When ErrorClassifier marks the throwable as undeliverable, one level of wrapping is removed
     * so Crashlytics records the cause; every error is only logged, none is rethrown.
     */
    final void onRxError(Throwable e) throws Exception {
        if (ErrorClassifier.isUndeliverableError(e)) {
            e = e.getCause();
        }
        Crashlytics.logException(e);
    }

    protected void initWebRtc() {
        try {
            // Audio and video are initialized only with both permissions; hardware acceleration stays off
            boolean cameraPermission =
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            boolean audioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED;
            if (cameraPermission && audioPermission) {
                // A false return becomes an IllegalStateException, which the LinkageError catch
                // below does not handle, so it propagates out of onCreate.
                if (!PeerConnectionFactory.initializeAndroidGlobals(this, true, true, false)) {
                    throw new IllegalStateException("Failed to initializeAndroidGlobals");
                }
            } else {
                if (!PeerConnectionFactory.initializeAndroidGlobals(this, false, false, false)) {
                    throw new IllegalStateException("Failed to initializeAndroidGlobals");
                }
            }
            // LS_NONE turns off WebRTC's debug log output.
            Logging.enableLogToDebugOutput(Logging.Severity.LS_NONE);
        } catch (LinkageError ignored) {
            // A LinkageError, for example when the native library cannot be loaded, marks WebRTC
            // as unavailable instead of failing startup.
            ApiManager.webRtcUnavailable = true;
        }
    }

    protected void initFresco() {
        // With downsampling enabled, Fresco decodes large images at a reduced size.
        ImagePipelineConfig config =
                ImagePipelineConfig.newBuilder(this.getApplicationContext())
                        .setDownsampleEnabled(true)
                        .build();
        Fresco.initialize(this.getApplicationContext(), config);
    }

    protected void initBranch() {
        Branch.getAutoInstance(this);

        // Branch is set up before the launch is reported to AttributionReporter.
        AttributionReporter.onAppLaunch(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded during startup.
        MultiDex.install(this);
    }

    public static AzarApplication getInstance() {
        return instance;
    }
}
