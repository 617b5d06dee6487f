/*
 * Holds the app's process-wide session and networking state as static fields and methods.
 * init(Context) must run first: it captures the application context and private preferences, sets
 * the server address, measures CPU and RAM, and clears any login; most other methods read
 * appContext and fail before it is set. createApiProxy turns a service interface into a dynamic
 * proxy whose calls become JSON-RPC requests over a lazily built, lock-guarded client that uses
 * the TLS contexts and trust managers built further down. Login results flow through
 * onLoginResponse into a BehaviorSubject and from there into inventory, crash-report and analytics
 * identity, and the STOMP broker held in networkSubject.
 */
package com.torsano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.dramezo.api.dto.ClientProperties;
import com.dramezo.api.dto.ClientSideUserSettings;
import com.dramezo.api.dto.InventoryItem;
import com.dramezo.api.dto.LocaleInfo;
import com.dramezo.api.dto.Location;
import com.dramezo.api.dto.LoginResponse;
import com.dramezo.api.dto.MatchSettingsInfo;
import com.dramezo.api.dto.PrivilegedActionInfo;
import com.dramezo.api.dto.ServerSideUserSettings;
import com.dramezo.api.dto.ServersInfo;
import com.dramezo.api.dto.StompBrokerInfo;
import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.googlecode.jsonrpc4j.ReflectionUtil;
import com.torsano.analytics.Analytics;
import com.torsano.android.R;
import com.torsano.base.optional.Optional;
import com.torsano.base.rx.RxTransformers;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.event.BrokerConnectionFailedEvent;
import com.torsano.event.FacebookFriendsSettingChangedEvent;
import com.torsano.event.StatusEvent;
import com.torsano.login.LoginController;
import com.torsano.login.LoginManager2;
import com.torsano.login.LoginType;
import com.torsano.manager.DownloadableContentManager;
import com.torsano.model.DownloadableItem;
import com.torsano.model.UserProfileInfo;
import com.torsano.network.StompBroker;
import com.torsano.ui.Gender;
import com.torsano.util.AlwaysFinishChecker;
import com.torsano.util.ApiConnection;
import com.torsano.util.ApiInfoLoader;
import com.torsano.util.AttributionReporter;
import com.torsano.util.BadgeManager;
import com.torsano.util.ErrorReporter;
import com.torsano.util.FriendActions;
import com.torsano.util.LocationHelper;
import com.torsano.util.Logger;
import com.torsano.util.MessageFetcher;
import com.torsano.util.Navigator;
import com.torsano.util.ServersInfoCache;
import com.torsano.util.ScreenInfo;
import com.torsano.util.TagManagerLoader;
import com.torsano.util.jsonrpc.JsonRpcHttpClient;
import com.torsano.util.jsonrpc.JsonRpcErrorResolver;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

@SuppressWarnings("ConstantConditions")
public final class ApiManager {
    /**
     * Besides logging, the simple class name names the private preferences file opened in init,
     * which is a different file from "PREFS_SETTING" used by getPreferences.
     */
    private static final String tag = ApiManager.class.getSimpleName();
    public static boolean developmentMode = false;
    public static boolean offlineMode = false;
    public static boolean isNewUser = false;
    /**
     * Starts true; init sets it false once the package lookup is done.
     */
    public static boolean initPending = true;
    /**
     * Stays 1 until init replaces it with the count from getCpuCount.
     */
    public static int cpuCount = 1;
    public static long ramSizeMb = 0L;
    public static Date loginTime = null;
    public static String senderId = null;
    public static String dataDirectory;
    private static boolean initialized = false;
    private static ConnectivityManager connectivityManager;
    public static String serverUrl;
    public static String servicePath;
    private static JsonRpcHttpClient jsonRpcClient;
    /**
     * Set by resetClient and cleared by getJsonRpcClient with getAndSet(false), so one reset
     * forces one rebuild of the JSON-RPC client.
     */
    private static final AtomicBoolean clientDirty = new AtomicBoolean(false);
    @SuppressLint("StaticFieldLeak")
    private static ApiConnection connectionConfig;
    private static Random random;
    private static Location location;
    private static Location alternateLocation;
    private static MatchSettingsInfo matchSettings;
    /**
     * Despite its name, this lock guards jsonRpcClient, connectionConfig and clientDirty together,
     * in both resetClient and getJsonRpcClient.
     */
    private static final Object loginLock = new Object();
    /**
     * Starts with an empty Optional, so getValue() is never null and a new subscriber immediately
     * receives the current login state, logged in or not.
     */
    private static final BehaviorSubject<Optional<LoginResponse>> loginResponseSubject = BehaviorSubject.createDefault(Optional.empty());
    private static boolean customUrlEnabled;
    /**
     * Both contexts are built on first request and then kept for the life of the process; each has
     * its own lock so building one never waits on the other.
     */
    private static SSLContext defaultSslContext = null;
    private static SSLContext pinnedSslContext = null;
    private static final Object defaultSslLock = new Object();
    private static final Object pinnedSslLock = new Object();

    /**
     * A single thread runs every task passed to schedule, so scheduled tasks never overlap and a
     * slow task delays the ones due after it.
     */
    private static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private static String pendingRequestId = null;
    private static InventoryItem[] inventoryItems;
    private static Long nextPeriodicRewardTime; // millis since system boot (uptimeMillis)
    public static boolean loginInProgress = false;
    public static boolean webRtcUnavailable = false;
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static SharedPreferences preferences;
    /**
     * Holds the live broker, or an empty Optional when there is no broker info (after a login
     * without broker info, or before the first login).
     */
    private static final BehaviorSubject<Optional<StompBroker>> networkSubject = BehaviorSubject.createDefault(Optional.empty());
    /**
     * Both subjects replay their last value to new subscribers and start at false.
     */
    private static final BehaviorSubject<Boolean> autoReportSubject = BehaviorSubject.createDefault(false);
    private static final BehaviorSubject<Boolean> cameraSubject = BehaviorSubject.createDefault(false);
    private static CookieManager cookieManager;
    static {
        // Installing the manager as the process default means every connection that consults
        // CookieHandler.getDefault() shares one cookie store, available before init runs.
        cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);
    }

    /**
     * Only static members are used; the private constructor stops instantiation.
     */
    private ApiManager() {
    }

    public static void showQaToast(Context context) {
        if ("release".equals("qatest")) {
            ErrorReporter.reportMessage("QA 테스트: " + System.currentTimeMillis());
            Toast.makeText(context, "QA 로그가 전송되었습니다.", Toast.LENGTH_LONG).show();
        }
    }

    public static CookieManager getCookieManager() {
        return cookieManager;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Stores the array and scans all of it; each item whose category id is "GEM_SUB_PR" resets the
     * periodic reward deadline, so with several matches the last one wins. A null array keeps the
     * previous deadline.
     */
    public static void setInventoryItems(InventoryItem[] items) {
        inventoryItems = items;
        if (items != null) {
            for (InventoryItem item : items) {
                if ("GEM_SUB_PR".equals(item.getCategoryId())) {
                    setNextPeriodicRewardTime(item.getTimeToNextPeriodicRewardGrantSeconds());
                }
            }
        }
    }

    /**
     * Turns a relative count of seconds into an absolute uptimeMillis deadline. Example: uptime
     * 50,000 ms and seconds 30 give 50,000 + 30,000 = 80,000. Callers must compare it with
     * SystemClock.uptimeMillis, not wall-clock time. Null clears the deadline.
     */
    public static void setNextPeriodicRewardTime(Long seconds) {
        if (seconds != null) {
            nextPeriodicRewardTime = SystemClock.uptimeMillis() + seconds * 1000L;
        } else {
            nextPeriodicRewardTime = null;
        }
    }

    public static Long getNextPeriodicRewardTime() {
        return nextPeriodicRewardTime;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static SharedPreferences getPreferences() {
        // Opens the shared "PREFS_SETTING" file in private mode on every call; appContext must
        // already be set by init or this throws a NullPointerException.
        return appContext.getSharedPreferences("PREFS_SETTING", 0);
    }

    /**
     * The one backend setting, read at start: system property "backend.base" (for example
     * http://127.0.0.1:8080). When it is unset, the code's own addresses stay in use.
     */
    private static String backendBase;

    public static void initServerConfig() {
        backendBase = System.getProperty("backend.base");
        serverUrl = backendUrl("https://api.service.example", "");
        senderId = "YOUR_GCM_SENDER_ID";
        servicePath = "/json";
    }

    /**
     * Returns defaultUrl, or backend.base followed by path when the setting is given.
     */
    public static String backendUrl(String defaultUrl, String path) {
        // Before initServerConfig has run, backendBase is null and the property is read live
        // instead.
        String base = backendBase != null ? backendBase : System.getProperty("backend.base");
        return base == null || base.trim().isEmpty() ? defaultUrl : base.trim().replaceAll("/+$", "") + path;
    }

    /**
     * Synchronized and guarded by initialized, so a second call only logs. initialized becomes
     * true only when serverUrl is non-blank; if it is blank, a later call runs the whole setup
     * again.
     */
    public static synchronized void init(Context context) {
        if (initialized) {
            Logger.logDebug("AZCTX", "이미 init()가 호출되어 초기화 되었습니다.");
        } else {
            // Keeping the application context rather than the caller's context stops this static
            // field from holding on to an activity.
            appContext = context.getApplicationContext();
            offlineMode = false;
            // This generator supplies the per-call request ids in createApiProxy, so init must run
            // before any proxy call.
            random = new Random(System.currentTimeMillis());
            preferences = appContext.getSharedPreferences(tag, Context.MODE_PRIVATE);

            BadgeManager.init(appContext);
            FriendActions.init(appContext);
            MessageFetcher.init(appContext);
            initServerConfig();
            // Publishes an empty login and clears the crash-report and analytics identity. It does
            // not touch the broker, because onLoginResponse(null) never calls
            // updateBrokerConnection.
            clearLogin();

            try {
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                // On lookup failure dataDirectory stays null and init carries on.
                dataDirectory = packageInfo.applicationInfo.dataDir;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logError("AZCTX", "fail to find cache dir");
            }

            initPending = false;
            cpuCount = getCpuCount();
            ramSizeMb = getTotalMemoryMb();

            Logger.logVerbose("AZCTX", String.format(Locale.US, "developmentMode: %s, serverUrl: %s, servicePath: %s,  numOfCores: %s, RamSize: %d", false, serverUrl, servicePath, cpuCount, ramSizeMb));

            if (serverUrl != null && !serverUrl.trim().isEmpty()) {
                initialized = true;
                // The prefetch starts only after initialized is set, so it runs once per
                // successful init.
                prefetchMatchModel();
            }

            TagManagerLoader.refreshInBackground(appContext);
            ApiInfoLoader.refreshApiInfo(appContext);
        }
    }

    /**
     * Subscribes on the io scheduler and discards both the result and any error, so the only
     * effect is whatever getContent does when subscribed; failures are never seen by the caller.
     */
    private static void prefetchMatchModel() {
        DownloadableContentManager.getInstance().getContent("MatchModel_V2")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((Consumer<Optional<DownloadableItem>>) fileInfo -> {
                }, (Consumer<Throwable>) e -> {
                });
    }

    /**
     * totalMem is in bytes and the two integer divisions truncate to whole megabytes:
     * 3,221,225,472 bytes give 3,072. Returns 0 when the activity service is unavailable.
     */
    private static long getTotalMemoryMb() {
        long size = 0L;
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            size = memoryInfo.totalMem / 1024 / 1024;
        }
        return size;
    }

    private static String username;

    public static long getRamSizeMb() {
        return ramSizeMb;
    }

    /**
     * The cached name is overwritten only while a profile is present, so after logout this still
     * returns the last known username.
     */
    public static String getUsername() {
        if (getLoginResponse() != null && getLoginResponse().getUserProfile() != null) {
            username = getLoginResponse().getUserProfile().getUsername();
        }
        return username;
    }

    private static String invitationId;

    /**
     * Updates memory and, when context is non-null, the "PREFS_SETTING" file; with a null context
     * the value lives only until the process ends.
     */
    public static void setInvitationId(Context context, String invitationId) {
        ApiManager.invitationId = invitationId;
        if (context != null) {
            context.getSharedPreferences("PREFS_SETTING", 0).edit()
                    .putString("PREFS_INVITATION_ID", invitationId)
                    .apply();
        }
    }

    /**
     * Reads preferences only while the in-memory value is null; a stored null leaves it null, and
     * the next call reads the file again.
     */
    public static String getInvitationId(Context context) {
        if (ApiManager.invitationId == null && context != null) {
            ApiManager.invitationId = context.getSharedPreferences("PREFS_SETTING", 0)
                    .getString("PREFS_INVITATION_ID", null);
        }

        return ApiManager.invitationId;
    }

    /**
     * Returns false when context is null or the flag was never stored.
     */
    public static boolean isAutoReportAlwaysShown(Context context) {
        if (context != null) {
            return context.getSharedPreferences("PREFS_SETTING", 0)
                    .getBoolean("PREFS_SAFE_MATCH_ALWAYS_SHOW_AUTOREPORT", false);
        }
        return false;
    }

    private static int getOnboardingCounter() {
        return getPreferences().getInt("PREFS_ONBOARDING_COUNTER", 0);
    }

    public static void setOnboardingCounter(int counter) {
        getPreferences().edit().putInt("PREFS_ONBOARDING_COUNTER", counter).apply();
    }

    private static long getOnboardingLastSeenTime() {
        return getPreferences().getLong("PREFS_ONBOARDING_LAST_SEEN_TIME", 0L);
    }

    public static void setOnboardingLastSeenTime(long time) {
        getPreferences().edit().putLong("PREFS_ONBOARDING_LAST_SEEN_TIME", time).apply();
    }

    /**
     * 미러 기능 튜토리얼 코치마크를 본 횟수
     *
     * @return 미러 튜토리얼 코치마크 횟수
     */
    public static int getMirrorHistoryCoachmarkCounter() {
        return getPreferences().getInt("PREFS_MIRROR_HISTORY_COACHMARK_COUNTER", 0);
    }

    public static void setMirrorHistoryCoachmarkCounter(int counter) {
        getPreferences().edit().putInt("PREFS_MIRROR_HISTORY_COACHMARK_COUNTER", counter).apply();
    }

    /**
     * Defaults to enabled when the user has never changed the setting.
     */
    public static boolean isPeerFaceRecognitionEnabled() {
        return getPreferences().getBoolean("PREFS_PEER_FACE_RECOGNITION", true);
    }

    public static void setPeerFaceRecognitionEnabled(boolean faceRecognitionEnabled) {
        getPreferences().edit().putBoolean("PREFS_PEER_FACE_RECOGNITION", faceRecognitionEnabled).apply();
    }
    /**
     * Each call on the returned proxy becomes a JSON-RPC request named after the Java method. The
     * client is fetched on every call, so resetClient or an address change applies from the next
     * call. Up to ten one-second sleeps can happen on the calling thread, so proxy calls belong
     * off the main thread. A checked exception the interface method does not declare reaches the
     * caller wrapped in UndeclaredThrowableException, as Proxy requires.
     */
    public static <T> T createApiProxy(Class<T> serviceInterface) {
        @SuppressWarnings("unchecked")
        T proxy = (T) Proxy.newProxyInstance(ApiManager.class.getClassLoader(), new Class[]{serviceInterface}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxyObject, Method method, Object[] args) throws Throwable {
                final JsonRpcHttpClient client = getJsonRpcClient();
                // toString, hashCode and equals are answered locally and never sent to the server.
                if (method.getDeclaringClass() == Object.class) {
                    return handleObjectMethod(method, proxyObject, args);

                }
                final Object jsonArgs = ReflectionUtil.parseArguments(method, args);
                final Map<String, String> extraHttpHeaders = new HashMap<>();
                // One random id is made per call and reused for every retry, so all attempts of
                // one call carry the same request id.
                final String jsonRpcClientId = Long.toString(random.nextLong());
                Object retVal = null;
                boolean succeed = false;
                try {
                    retVal = client.invokeRpc(method.getName(), jsonArgs, method.getGenericReturnType(), extraHttpHeaders, jsonRpcClientId);
                    succeed = true;
                } catch (UnknownHostException e) {
                    // 첫 실패 직후 바로 재시도하고, 이후 실패마다 1초씩 쉰다
                    int counter = 1;
                    // Retry trace: counter runs from 1 to 9, giving up to nine more attempts; the
                    // first is immediate, and each failure sleeps one second. A network status
                    // event is posted when counter is 3, 6 and 9. If all nine fail, succeed is
                    // still false and one more attempt follows, so there are up to 11 attempts in
                    // total. Any exception other than UnknownHostException inside this loop
                    // escapes at once.
                    while (!succeed && counter < 10) {
                        try {
                            retVal = client.invokeRpc(method.getName(), jsonArgs, method.getGenericReturnType(), extraHttpHeaders, jsonRpcClientId);
                            succeed = true;
                        } catch (UnknownHostException retryException) {
                            Logger.logDebug("AZCTX", "sleep 1 sec due to UnknownHostException. retries: " + counter);
                            // An interrupt during this sleep ends the call with
                            // InterruptedException.
                            Thread.sleep(1000);
                            if (counter % 3 == 0) {
                                de.greenrobot.event.EventBus.getDefault().post(new StatusEvent(R.string.error_network, 100));
                            }
                            counter++;
                        }
                    }
                } catch (IOException e) {
                    // For any other I/O failure of the first attempt, the user is told about the
                    // network, the single remaining attempt is sent with "Connection: close", and
                    // the tag manager and API info are refreshed. Exceptions that are not
                    // IOException escape from the first attempt without a retry.
                    de.greenrobot.event.EventBus.getDefault().post(new StatusEvent(R.string.error_network, 100));
                    extraHttpHeaders.put("Connection", "close");
                    TagManagerLoader.refreshIfNeeded(appContext);
                    ApiInfoLoader.refreshIfDue(appContext);
                }
                if (!succeed) {
                    // This last attempt is not caught, so its failure goes straight to the caller.
                    retVal = client.invokeRpc(method.getName(), jsonArgs, method.getGenericReturnType(), extraHttpHeaders, jsonRpcClientId);
                }
                return retVal;
            }
        });

        return proxy;
    }

    public static LoginResponse getLoginResponse() {
        // Returns null, never an empty Optional, when nobody is logged in.
        return loginResponseSubject.getValue().orElseNull();
    }

    public static void onLoginResponse(LoginResponse response) {
        // The subject emits before inventory, profile and broker are updated, so a subscriber that
        // runs synchronously here still sees the previous reward time and broker.
        loginResponseSubject.onNext(Optional.ofNullable(response));
        if (response != null) {
            setInventoryItems(response.getInventoryItems());

            UserProfileInfo userProfileInfo = new UserProfileInfo(response.getUserProfile());

            try {
                // A failure to store the profile is logged and swallowed so that login type,
                // identity and broker updates still happen.
                LoginManager2.setUserProfileInfo(userProfileInfo);
            } catch (Throwable e) {
                Logger.logErrorException("AZCTX", e);
            }

            LoginType loginType = LoginType.fromTypeName(userProfileInfo.getLoginType());
            LoginManager2.setLoginType(loginType);

            // getUsername reads the response just published above, so it refreshes the cached
            // username first.
            Crashlytics.setUserIdentifier(getUsername());
            Crashlytics.setUserName(userProfileInfo.getSimpleName());
            Crashlytics.setString("user.azarId", userProfileInfo.getAzarId());

            Analytics.setUserId(response.getUserUniqueId());
            Analytics.setUserName(userProfileInfo.getSimpleName());
            Analytics.setUserGender(Gender.fromOptionValue(userProfileInfo.getGender()));

            // The broker is replaced only when the new broker info differs from the current one.
            updateBrokerConnection(response.getStompBrokerInfo());
        } else {
            // logout
            Crashlytics.setUserIdentifier(null);
            // The logout branch clears only identity; inventory, the reward deadline and the
            // broker stay as they were.
            Crashlytics.setUserName(null);
            Crashlytics.setString("user.azarId", null);

            Analytics.setUserId((String) null);
            Analytics.setUserName(null);
            Analytics.setUserGender((Gender) null);
        }
    }

    /**
     * 로그인 필요한지 확인하여, 필요하면 저장된 정보로 다시 로그인하거나 로그인 화면으로 보냄
     *
     * @param activity   액티비티
     * @param disposable 구독 취소
     * @return 다시 로그인을 시작하여 액티비티를 종료했으면 참
     */
    public static boolean ensureLoggedIn(Activity activity, io.reactivex.Observable<?> disposable) {
        // Returns false, and does nothing, when activity is null or a login response is already
        // held.
        boolean result = false;
        if (activity != null) {
            if (getLoginResponse() == null) {
                Logger.logDebug("AZCTX", "Login needed, start login activity");

                LoginType loginType = LoginManager2.getLoginType();
                LoginController loginHandler = loginType == null ? null : loginType.createLoginHandler(activity);

                if (loginHandler != null) {
                    Parcelable credentials = loginHandler.getCredentials();
                    if (credentials != null) {
                        // The re-login runs asynchronously, but the activity is finished right
                        // away. On success the same intent is started again; on failure the login
                        // is cleared and the login screen opens with the original deep-link extras
                        // copied over. Emission of disposable stops either callback from running.
                        loginHandler.login(credentials, false)
                                .observeOn(AppSchedulers.mainScheduler())
                                .compose(RxTransformers.SingleTransformers.takeUntil(disposable))
                                .subscribe(response -> {
                                    updateLoginTime();
                                    activity.startActivity(activity.getIntent());
                                }, e -> {
                                    Logger.logDebug("AZCTX", "checkLoginResponseIsNull#onError");
                                    clearLogin();
                                    Intent intent = Navigator.loginIntent(activity, false);
                                    SchemeServiceActivity.copyDeepLinkExtras(activity, activity.getIntent(), intent);
                                    activity.startActivity(intent);
                                });

                        activity.finish();
                        result = true;
                    } else {
                        // Without stored credentials or a login handler, the user is logged out
                        // and sent to login, but the method still returns false because this
                        // activity was not finished here.
                        LoginManager2.logoutAndShowLogin();
                    }
                } else {
                    LoginManager2.logoutAndShowLogin();
                }
            }
        }
        return result;
    }

    public static void updateLoginTime() {
        // Wall-clock time, unlike the uptime-based reward deadline.
        loginTime = new Date();
        AttributionReporter.reportStoredAttribution(getAppContext());
    }

    public static void clearLogin() {
        onLoginResponse(null);
    }

    public static ScheduledFuture<?> schedule(Runnable runnable, long delay, TimeUnit unit) {
        return scheduler.schedule(runnable, delay, unit);
    }

    public static int getGemCost(String actionId) {
        // Defaults to 1 gem when there is no login, no action list or no entry for actionId. Every
        // entry is scanned, so with duplicate ids the last one with a non-null cost wins: entries
        // (A,5) and (A,7) give 7 for A.
        int result = 1;
        if (getLoginResponse() != null && getLoginResponse().getPrivilegedActionInfos() != null) {
            if (getLoginResponse().getPrivilegedActionInfos() != null && getLoginResponse().getPrivilegedActionInfos().length > 0) {
                for (PrivilegedActionInfo privilegedActionInfo : getLoginResponse().getPrivilegedActionInfos()) {
                    if (privilegedActionInfo.getActionId() != null && privilegedActionInfo.getActionId().equals(actionId) && privilegedActionInfo.getGemCost() != null) {
                        result = privilegedActionInfo.getGemCost();
                    }
                }
            }
        }

        return result;
    }

    /**
     * 어플리케이션에서 네트워크를 사용할 준비가 되었는지 여부를 파악하기 위함
     *
     * @return 네트워크를 사용할 준비가 되었으면 참, 아니면 거짓
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected() {
        Logger.logDebug("AZCTX", "네트워크 연결여부를 점검합니다.");
        boolean result = false;
        ensureConnectivityManager();

        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting already counts as connected.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            Logger.logDebug("AZCTX", "네트워크가 정상적으로 연결되어 있습니다.");
            result = true;
        } else {
            Logger.logDebug("AZCTX", "활성화된 네트워크가 존재하지 않거나 연결되어 있지 않습니다.");
        }
        return result;
    }

    /**
     * The metered state of the active network, read once on subscription.
     */
    public static io.reactivex.Observable<Boolean> isMeteredNetwork2() {
        return io.reactivex.Observable.fromCallable(ApiManager::isMeteredNetwork);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static boolean isMeteredNetwork() {
        Logger.logDebug("AZCTX", "종량제 네트워크 연결여부를 점검합니다.");
        boolean result = false;
        ensureConnectivityManager();

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Reports false when there is no active network, and the metered state otherwise.
        if (networkInfo == null) {
            Logger.logWarning("AZCTX", "activeNetworkInfo가 null 입니다!");
        } else {
            result = connectivityManager.isActiveNetworkMetered();

            Logger.logDebug("AZCTX", "activeNetworkType: " + networkInfo.getTypeName() + ", isMeteredNetwork?: " + result);
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    public static String getNetworkType() {
        // Mobile and DUN map to "CELLULAR", Wi-Fi and Ethernet to "WIFI"; every other type, and no
        // network at all, give "ETC".
        String result = "ETC";
        ensureConnectivityManager();

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                    result = "CELLULAR";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_ETHERNET:
                    result = "WIFI";
                    break;
            }
        }
        return result;
    }

    private static void ensureConnectivityManager() {
        // Fetched once and then reused; appContext must be set, so init must have run.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    public static SSLContext getSslContext(boolean domainPinning) throws GeneralSecurityException {
        // The flag selects whether the context trusts the bundled CA. Each context is checked and
        // built under its own lock, so concurrent first callers build it only once.
        if (domainPinning) {
            synchronized (pinnedSslLock) {
                if (pinnedSslContext == null) {
                    pinnedSslContext = createSslContext(true);
                }
                return pinnedSslContext;
            }
        } else {
            synchronized (defaultSslLock) {
                if (defaultSslContext == null) {
                    defaultSslContext = createSslContext(false);
                }
                return defaultSslContext;
            }
        }
    }

    /**
     * The X509 trust manager of the context getSslContext(includeCustomCa) gives: the one with the
     * custom CA, or the platform default.
     */
    public static X509TrustManager getTrustManager(boolean includeCustomCa) throws GeneralSecurityException {
        // createTrustManagers returns null on newer SDKs without the custom CA; in that case a
        // default-keystore factory supplies the trust managers, matching what SSLContext.init
        // picks for null. New instances are made on every call rather than taken from the cached
        // context.
        TrustManager[] trustManagers = createTrustManagers(includeCustomCa);
        if (trustManagers == null) {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            trustManagers = trustManagerFactory.getTrustManagers();
        }
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        // Thrown only if neither source yields an X509TrustManager.
        throw new GeneralSecurityException("no X509TrustManager");
    }

    public static SSLContext createSslContext(boolean includeCustomCa) throws GeneralSecurityException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // A null array here makes the context fall back to the platform trust managers.
        TrustManager[] trustManagers = createTrustManagers(includeCustomCa);
        sslContext.init(null, trustManagers, null);
        return sslContext;
    }

    /**
     * There are three results: with includeCustomCa, managers that trust only the bundled
     * certificate; on API 15 and below without it, the default managers; otherwise null. On those
     * old SDKs the managers are also wrapped.
     */
    private static TrustManager[] createTrustManagers(boolean includeCustomCa) throws GeneralSecurityException {
        TrustManager[] trustManagers = null;

        // null을 반환하면 SSLContext가 플랫폼 기본 TrustManager를 사용한다
        if (includeCustomCa || Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            if (includeCustomCa) {
                trustManagerFactory.init(loadCaCertificate());
            } else {
                trustManagerFactory.init((KeyStore) null);
            }

            trustManagers = trustManagerFactory.getTrustManagers();
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                trustManagers = wrapTrustManagers(trustManagers);
            }
        }
        return trustManagers;
    }

    private static TrustManager[] wrapTrustManagers(final TrustManager[] managers) {
        return new X509TrustManager[]{new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                List<X509Certificate> issuers = new ArrayList<>();
                for (TrustManager manager : managers) {
                    if (manager instanceof X509TrustManager) {
                        Collections.addAll(issuers, ((X509TrustManager) manager).getAcceptedIssuers());
                    }
                }
                return issuers.toArray(new X509Certificate[issuers.size()]);
            }

            @SuppressLint("TrustAllX509TrustManager")
            @Override
            public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                // key usage의 dataEncipherment 비트를 켠 뒤 감싼 TrustManager들로 검증한다
                for (X509Certificate certificate : x509Certificates) {
                    boolean[] keyUsages = certificate.getKeyUsage();
                    if (keyUsages != null) {
                        keyUsages[3] = true; // dataEncipherment
                    }
                }
                for (TrustManager manager : managers) {
                    if (manager instanceof X509TrustManager) {
                        ((X509TrustManager) manager).checkServerTrusted(x509Certificates, s);
                    }
                }
            }
        }};
    }

    /**
     * Parses the raw resource as one X.509 certificate and puts it alone, under alias "ca", into a
     * new empty keystore of the default type. Any failure becomes an AssertionError, an Error that
     * the catch of Exception in getJsonRpcClient does not catch.
     */
    private static KeyStore loadCaCertificate() {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            InputStream inputStream = appContext.getResources().openRawResource(R.raw.ca_cert);
            Certificate certificate;
            try {
                certificate = certificateFactory.generateCertificate(inputStream);
            } finally {
                // The stream is closed even when parsing throws.
                inputStream.close();
            }

            KeyStore keyStore;
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with nulls initializes an empty keystore; setCertificateEntry would throw on
            // one that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);
            return keyStore;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Also records in customUrlEnabled which path was taken. With country info the connection's
     * own API URL is used as given; otherwise serverUrl and servicePath are joined.
     */
    private static URL buildServerUrl(ApiConnection connectionConfig) throws MalformedURLException, UnknownHostException {
        final URL url;
        if (connectionConfig.hasCountryInfo()) {
            customUrlEnabled = true;
            url = new URL(connectionConfig.getApiUrl());
        } else {
            customUrlEnabled = false;
            url = new URL(serverUrl + servicePath);
        }
        return url;
    }

    public static void resetClient() {
        // Dropping connectionConfig makes the next getJsonRpcClient load ApiConnection afresh, and
        // the dirty flag forces the client to be rebuilt with it.
        synchronized (loginLock) {
            connectionConfig = null;
            clientDirty.set(true);
        }
    }

    private static JsonRpcHttpClient getJsonRpcClient() {
        synchronized (loginLock) {
            // The client is rebuilt when none exists, after resetClient, or when the connection
            // reports a changed API address. When jsonRpcClient is null the flag is not read, so a
            // pending reset stays set and causes one more rebuild on the following call.
            if (jsonRpcClient == null || clientDirty.getAndSet(false) || connectionConfig != null && connectionConfig.isApiAddressChanged()) {
                try {
                    if (connectionConfig == null) {
                        connectionConfig = ApiConnection.getInstance(appContext);
                    }

                    ObjectMapper jacksonObjectMapper = new ObjectMapper();
                    // Unknown JSON fields are ignored, so extra fields in a server response do not
                    // fail deserialization.
                    jacksonObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    jsonRpcClient = new JsonRpcHttpClient(jacksonObjectMapper, buildServerUrl(connectionConfig), new HashMap<String, String>());
                    // Connect times out after 8 s and read after 10 s; an UnknownHostException is
                    // raised before connecting, so the retry loop in the proxy is not limited by
                    // these.
                    jsonRpcClient.setConnectionTimeoutMillis(8000);
                    jsonRpcClient.setReadTimeoutMillis(10000);
                    // The SSL context and trust manager are picked with the same flag so that they
                    // match.
                    jsonRpcClient.setSslContext(getSslContext(connectionConfig.isCustomCaRootEnabled()), getTrustManager(connectionConfig.isCustomCaRootEnabled()));

                    // The resolvers are tried in order, so JsonRpcErrorResolver sees every error
                    // before the library default.
                    com.googlecode.jsonrpc4j.MultipleExceptionResolver errorResolver = new com.googlecode.jsonrpc4j.MultipleExceptionResolver(JsonRpcErrorResolver.INSTANCE, com.googlecode.jsonrpc4j.DefaultExceptionResolver.INSTANCE);
                    jsonRpcClient.setExceptionResolver(errorResolver);

                    if (!connectionConfig.isDomainValidationEnabled()) {
                        jsonRpcClient.setHostNameVerifier((s, sslSession) -> true);
                    }

                    final Map<String, String> customHeaders = new HashMap<>();
                    // The API version header is fixed at 690. The device id header carries only
                    // the first 8 characters, and is left out when the id is null or shorter than
                    // 8.
                    customHeaders.put("X-Azar-API-Version", Integer.toString(690));
                    String androidDeviceTypeId = LocationHelper.getDeviceId(appContext);
                    if (androidDeviceTypeId != null && androidDeviceTypeId.length() >= 8) {
                        customHeaders.put("X-Azar-DTID", androidDeviceTypeId.substring(0, 8));
                    }
                    jsonRpcClient.setHeaders(customHeaders);
                } catch (Exception e) {
                    // By now the dirty flag is already cleared, so after a failed rebuild the next
                    // call reuses the old client unless it is null or the address has changed.
                    Logger.logErrorWithThrowable("AZCTX", "JsonRpcHttpClient를 생성하는 중 예상치 못한 예외가 발생하였습니다: ", e);
                    throw new RuntimeException(e);
                }
            }
            return jsonRpcClient;
        }
    }

    public static LocaleInfo getLocaleInfo() {
        return new LocaleInfo(getLanguageCode(), Locale.getDefault().getCountry());
    }

    private static List<String> getFaceFeatures() {
        // Splitting on a comma with any surrounding spaces yields "HYPERFACE" and
        // "HYPERFACE_HEADGEAR"; Arrays.asList gives a fixed-size list.
        return Arrays.asList("HYPERFACE, HYPERFACE_HEADGEAR".trim().split("\\s*,\\s*"));
    }

    public static ClientSideUserSettings getClientSideUserSettings() {
        return new ClientSideUserSettings(false);
    }

    public static ServerSideUserSettings getServerSideUserSettings() {
        // When never stored this defaults to true, so friend recommendations stay disabled until
        // the user turns them on.
        Boolean disableFacebookFriendReco = appContext.getSharedPreferences("PREFS_LOGIN", 0)
                .getBoolean("PREFS_FACEBOOK_FRIENDS_DISABLED", true);
        return new ServerSideUserSettings(disableFacebookFriendReco);
    }

    public static void setFacebookFriendsDisabled(boolean disabled) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("PREFS_LOGIN", 0);
        sharedPreferences.edit().putBoolean("PREFS_FACEBOOK_FRIENDS_DISABLED", disabled).apply();
        // The "has been on" mark is written the first time the setting is enabled and is never
        // cleared here. The event is posted on every call, even when nothing changed.
        if (!disabled && !hasAutoAddFacebookFriendBeenOn()) {
            sharedPreferences.edit().putBoolean("PREFS_HAS_AUTO_ADD_FACEBOOK_FRIEND_BEEN_ON", true).apply();
        }
        de.greenrobot.event.EventBus.getDefault().post(new FacebookFriendsSettingChangedEvent());
    }

    /**
     * Gives proxies identity semantics: equals is true only for the same proxy instance, and
     * hashCode and toString come from the identity hash.
     */
    private static Object handleObjectMethod(Method method, Object proxy, Object[] args) {
        final String methodName = method.getName();
        if (methodName.equals("toString")) {
            return proxy.getClass().getName() + "@" + System.identityHashCode(proxy);
        } else if (methodName.equals("hashCode")) {
            return System.identityHashCode(proxy);
        } else if (methodName.equals("equals")) {
            return proxy == args[0];
        }

        throw new RuntimeException(method.getName() + " is not a member of java.lang.Object");
    }

    /**
     * Counts entries named "cpu" plus digits only, so cpu0 to cpu7 alongside cpufreq and cpuidle
     * give 8. If the directory can't be listed, listFiles returns null, the resulting exception is
     * caught, and the runtime's available processor count is used.
     */
    private static int getCpuCount() {
        int cores;
        try {
            cores = new File("/sys/devices/system/cpu/").listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return Pattern.compile("cpu[0-9]+").matcher(filename).matches();
                }
            }).length;
        } catch (Exception e) {
            cores = Runtime.getRuntime().availableProcessors();
        }
        return cores;
    }

    public static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        // Only two-letter language codes pass; a three-letter code such as "fil", or an empty one,
        // yields "en".
        return !TextUtils.isEmpty(language) && language.length() == 2 ? language : "en";
    }

    public static ClientProperties getClientProperties() {
        ScreenInfo screenInfo = new ScreenInfo();
        // cpuCount and RAM are the values measured in init; the OS release string is passed twice,
        // once for each of two constructor parameters.
        return new ClientProperties("Android", "playstoreNormal", getFaceFeatures(),
                Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
                cpuCount, getSimCountryCode(appContext), getNetworkCountryCode(appContext),
                getNetworkType(), getNetworkOperatorName(appContext), getRamSizeMb(),
                screenInfo.getScreenWidth(), screenInfo.getScreenHeight(),
                screenInfo.getFrontCameraWidth(), screenInfo.getFrontCameraHeight(),
                screenInfo.getBackCameraWidth(), screenInfo.getBackCameraHeight());
    }

    public static String getAppVersionName() {
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns null, and getAppVersionCode returns 0, when the package lookup fails.
            return null;
        }
    }

    public static int getAppVersionCode() {
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void saveState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("KEY_IS_NEW", ApiManager.isNewUser);
        // The login response is saved as Serializable so that restoreState can publish it again
        // after process recreation.
        savedInstanceState.putSerializable("KEY_LAST_LOGIN_RESPONSE", loginResponseSubject.getValue().orElseNull());
    }

    public static void restoreState(Bundle savedInstanceState) {
        ApiManager.isNewUser = savedInstanceState.getBoolean("KEY_IS_NEW");
        // Restoring publishes the response to subscribers but skips onLoginResponse, so inventory,
        // profile, identity and broker are not rebuilt from it. A missing key gives isNewUser
        // false and an empty login.
        loginResponseSubject.onNext(Optional.ofNullable(((LoginResponse) savedInstanceState.getSerializable("KEY_LAST_LOGIN_RESPONSE"))));
    }

    public static Location getLocation() {
        return location;
    }

    public static boolean isNotChinaBuild() {
        return !"playstoreNormal".equals("china");
    }

    public static void setLocation(Location location) {
        ApiManager.location = location;
    }

    public static void setAlternateLocation(Location location) {
        ApiManager.alternateLocation = location;
    }

    public static boolean isFacebookFriendsEnabled() {
        LoginResponse loginResponse = ApiManager.getLoginResponse();
        // The option must both be present and be true.
        return loginResponse != null
                && loginResponse.hasFeatureOption("ENABLE_FACEBOOK_FRIENDS")
                && ((Boolean) loginResponse.getFeatureOption("ENABLE_FACEBOOK_FRIENDS"));
    }

    public static boolean hasAutoAddFacebookFriendBeenOn() {
        return appContext.getSharedPreferences("PREFS_LOGIN", 0).getBoolean("PREFS_HAS_AUTO_ADD_FACEBOOK_FRIEND_BEEN_ON", false);
    }

    public static boolean isNotBackgroundRestricted() {
        // True exactly when AlwaysFinishChecker.isMockLocationAllowed reports false for the app
        // context.
        return !AlwaysFinishChecker.isMockLocationAllowed(appContext);
    }

    public static boolean isTestDevice(Context context) {
        return false;
    }

    public static String getCurrentCountryCode() {
        String country = null;
        // Returns null when init has not run or the network reports no country.
        if (appContext != null) {
            country = getNetworkCountryCode(appContext);
            // ISO 3166-1 alpha-2 이여서 소문자로 올라오기도 한다.
            if (country != null) {
                // getNetworkCountryCode already uppercases with the default locale; uppercasing
                // again with Locale.US keeps the result ASCII under locales such as Turkish, where
                // "i" would otherwise map to a dotted capital.
                country = country.toUpperCase(Locale.US);
            }
        }
        return country;
    }

    /**
     * Unlike the SIM and operator helpers, this one has no null check on context. An empty ISO
     * code becomes null.
     */
    public static String getNetworkCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String code;
        if (telephonyManager == null || TextUtils.isEmpty(telephonyManager.getNetworkCountryIso())) {
            code = null;
        } else {
            code = telephonyManager.getNetworkCountryIso().toUpperCase();
        }
        return code;
    }

    /**
     * Null context or an empty code gives null; the SIM code is returned as reported, without
     * uppercasing.
     */
    public static String getSimCountryCode(Context context) {
        final String code;
        if (context == null) {
            code = null;
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null || TextUtils.isEmpty(telephonyManager.getSimCountryIso())) {
                code = null;
            } else {
                code = telephonyManager.getSimCountryIso();
            }
        }
        return code;
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        // Zero is the success result of GoogleApiAvailability.
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }

    public static String getNetworkOperatorName(Context context) {
        if (context == null) {
            return null;
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The operator name is returned as reported, and may be empty.
            return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
        }
    }

    public static void setMatchSettings(MatchSettingsInfo matchSettings) {
        ApiManager.matchSettings = matchSettings;
    }

    /**
     * Skips the empty state, so subscribers see only live brokers: the current one at once,
     * because of replay, and each replacement after that.
     */
    public static io.reactivex.Observable<StompBroker> getNetworkClientObservable() {
        return networkSubject
                .filter((Predicate<Optional<StompBroker>>) Optional::isPresent)
                .map((Function<Optional<StompBroker>, StompBroker>) Optional::get);
    }

    private static void updateBrokerConnection(StompBrokerInfo brokerInfo) {
        // There are three cases: no broker info disposes the current broker and publishes empty;
        // info that differs from the current broker builds a new one; matching info leaves
        // everything as it is.
        final StompBroker current = networkSubject.getValue().orElseNull();
        if (brokerInfo == null) {
            if (current != null) {
                current.dispose();
                networkSubject.onNext(Optional.empty());
            }
        } else if (current == null || !isSameBroker(current.getServerInfo(), brokerInfo)) {
            final StompBroker newNetworkClient = new StompBroker(brokerInfo);
            // On each failure a failure event is posted and server info is fetched again. Fetch
            // errors are logged and turned into an empty stream so the failure subscription
            // survives, and the fetched info re-enters this method on the main thread, which
            // replaces the broker only if it changed.
            newNetworkClient.observeFailures()
                    .doOnNext((Consumer<Throwable>) throwable -> {
                        de.greenrobot.event.EventBus.getDefault().post(new BrokerConnectionFailedEvent());
                    })
                    .flatMap((Function<Throwable, io.reactivex.ObservableSource<ServersInfo>>) throwable -> io.reactivex.Observable.wrap(ServersInfoCache.fetchServersInfo())
                            .doOnError((Consumer<Throwable>) e -> Logger.logErrorException("AZCTX", e))
                            .onErrorResumeNext(io.reactivex.Observable.<ServersInfo>empty()))
                    .observeOn(AppSchedulers.mainScheduler())
                    .subscribe((Consumer<ServersInfo>) serversInfo -> {
                        updateBrokerConnection(serversInfo.getStompBrokerInfo());
                    }, (Consumer<Throwable>) e -> {

                    });
            // The new broker is published before the old one is disposed, so subscribers never see
            // an empty gap during a switch.
            networkSubject.onNext(Optional.of(newNetworkClient));
            if (current != null) {
                current.dispose();
            }
        }
    }

    /**
     * Brokers match when URI, login and passcode are all equal. Two nulls count as the same, and
     * one null against non-null does not.
     */
    private static boolean isSameBroker(StompBrokerInfo a, StompBrokerInfo b) {
        if (a != null && b != null) {
            return TextUtils.equals(a.getUri(), b.getUri()) && TextUtils.equals(a.getLogin(), b.getLogin()) && TextUtils.equals(a.getPasscode(), b.getPasscode());
        }
        return a == b;
    }

    public static io.reactivex.Observable<Optional<LoginResponse>> getLoginResponseObservable() {
        return loginResponseSubject;
    }

    @SuppressWarnings("ConstantConditions")
    public static void setAutoReportState(boolean state) {
        autoReportSubject.onNext(state);
    }

    @SuppressWarnings("ConstantConditions")
    public static io.reactivex.Observable<Boolean> getAutoReportState() {
        return autoReportSubject;
    }

    @SuppressWarnings("ConstantConditions")
    public static void setCameraState(boolean state) {
        cameraSubject.onNext(state);
    }

    @SuppressWarnings("ConstantConditions")
    public static io.reactivex.Observable<Boolean> getCameraState() {
        return cameraSubject;
    }

    /**
     * There is a single slot: setting a new id overwrites any earlier pending one.
     */
    public static void setPendingRequestId(String pendingRequestId) {
        ApiManager.pendingRequestId = pendingRequestId;
    }

    public static void clearPendingRequestId(String requestId) {
        // Clears only when the id matches, so a late reply to an older request cannot clear a
        // newer one.
        if (isPendingRequestId(requestId)) {
            ApiManager.pendingRequestId = null;
        }
    }

    public static boolean isPendingRequestId(String requestId) {
        // requestId must not be null, or this throws a NullPointerException; a null pending id
        // simply compares unequal.
        return requestId.equals(pendingRequestId);
    }

    public static boolean hasPendingRequest() {
        return pendingRequestId != null;
    }

    /**
     * Returns the next onboarding step from 0 to 2, or -1 when none is due. Step 1 is only for
     * female profiles and step 2 only for male ones; a skipped step moves the local counter on
     * without saving it. Example: stored counter 1 with a male profile skips to 2 and then checks
     * the delay; with no profile, both steps are skipped, counter reaches 3, and -1 is returned.
     * StoragePaths.retryDelaysMs must have at least three entries.
     */
    public static int getNextOnboardingStep() {
        int counter = getOnboardingCounter();
        int nexStep = -1;
        while (counter < 3) {
            switch (counter) {
                case 1: {
                    // 여성유저가 아닌 경우 여성 온보드를 보이지 않음
                    UserProfileInfo userProfileInfo = LoginManager2.getUserProfileInfo();
                    if (userProfileInfo == null || !Gender.FEMALE.getOptionValue().equals(userProfileInfo.getGender())) {
                        counter++;
                        continue;
                    }
                    break;
                }
                case 2: {
                    // The same check as step 1, for male profiles.
                    UserProfileInfo userProfileInfo = LoginManager2.getUserProfileInfo();
                    if (userProfileInfo == null || !Gender.MALE.getOptionValue().equals(userProfileInfo.getGender())) {
                        counter++;
                        continue;
                    }
                    break;
                }
            }

            long now = System.currentTimeMillis();
            long lastSeenTime = getOnboardingLastSeenTime();
            // All steps share one last-seen time, so showing any step restarts the wait for the
            // next one.
            long retryDelay = StoragePaths.retryDelaysMs[counter];
            // Never-seen steps (time 0) are due at once. Example: delay 5,000 ms, last seen at
            // 100,000 and now 104,000 give a gap of 4,000, which is short of the delay, so -1 is
            // returned.
            if (lastSeenTime == 0 || now - lastSeenTime >= retryDelay) {
                nexStep = counter;
            }
            // The loop runs only to skip gender-specific steps; once a step is checked, it always
            // exits.
            break;
        }
        return nexStep;
    }
}
