/*
 * Base for the Robolectric job tests. It keeps one StubServer for the JVM, points the app's API
 * client at it before each test, and clears the stored login identity after each. signedInMain
 * registers a fresh account through the app's RPC client and logs that client out. It then stores
 * the account as the current Facebook login and launches the app, so the app signs in by itself
 * and ends on MainActivity, setting userId on the way. follow and followApp turn the last started
 * intent into a built activity, and click settles after each action so queued work runs before
 * assertions.
 */
package com.torsano.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dramezo.api.dto.FacebookSignUpRequest;
import com.dramezo.api.dto.LoginResponse;
import com.dramezo.api.service.AccountService;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.torsano.ApiManager;
import com.torsano.MainActivity;
import com.torsano.ProgramStartTest;
import com.torsano.login.LoginManager2;
import com.torsano.login.LoginType;
import com.torsano.stubserver.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Shared start for the jobs that extend it: the replacement server, and a signed-in user brought into
 * MainActivity the way a returning user gets there (stored Facebook login, launcher, silent login).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RestJobsBase {
    /**
     * Static and never stopped here, so it outlives every test class. A test that stops it must
     * start a new one on the same ports.
     */
    protected static StubServer server;
    /** The signed-in user's id on the server. */
    protected String userId;

    /**
     * One server for all these classes, kept for the JVM's life: the app keeps the API address it
     * stored from api-info across tests, so an earlier class's address must stay reachable.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // Ports 0, 0 let the server choose its ports. The property is set again on every class
        // start because forgetServer clears it after each class.
        if (server == null) {
            server = StubServer.start(0, 0);
        }
        System.setProperty("backend.base", server.baseUrl());
    }

    @Before
    public void pointAppAtServer() {
        // The app reads the setting once per process; each test class brings its own server.
        ApiManager.initServerConfig();
        ApiManager.resetClient();
    }

    @After
    public void forgetIdentity() {
        // Cleared after every test, so no test starts with the previous account's identity or
        // token.
        LoginManager.setStandInIdentity(null, null);
        AccessToken.setCurrentAccessToken(null);
    }

    @AfterClass
    public static void forgetServer() {
        System.clearProperty("backend.base");
    }

    /** Signs a new account up through the app's RPC client and returns its login. */
    protected static LoginResponse signUp(String facebookId) throws Exception {
        // The name is u plus the first ten lowercase letters and digits of the id, with everything
        // else removed first. For example, 1a2b3c4d-5e6f-... becomes 1a2b3c4d5e6f..., then
        // u1a2b3c4d5e. An id with fewer than ten such characters makes substring throw.
        String azarId = "u" + facebookId.replaceAll("[^a-z0-9]", "").substring(0, 10);
        AccountService accounts = ApiManager.createApiProxy(AccountService.class);
        LoginResponse response = accounts.signUpWithFacebook(new FacebookSignUpRequest(
                "tok-" + facebookId, facebookId, null, null, "device", "UTC", 1, null, null, null, 1995,
                "noreply@mail.example", null, azarId));
        accounts.logout(); // the app logs in by itself afterwards
        return response;
    }

    /** A new account, stored as the last Facebook login; launch() then logs in silently to MainActivity. */
    protected MainActivity signedInMain() throws Exception {
        // A random UUID gives each call a new Facebook id, so repeated calls in one JVM never
        // collide on the server.
        String facebookId = UUID.randomUUID().toString();
        userId = signUp(facebookId).getUserId();
        // The identity and token use the same tok- prefix as signUp, so the silent login presents
        // the credentials the account was created with. clearLogin drops any earlier session, so
        // launch must log in again.
        LoginManager.setStandInIdentity("tok-" + facebookId, facebookId);
        AccessToken.setCurrentAccessToken(new AccessToken("tok-" + facebookId, FacebookSdk.getApplicationId(), facebookId));
        LoginManager2.setLoginType(LoginType.FACEBOOK);
        ApiManager.clearLogin();
        Activity login = ProgramStartTest.launch();
        return follow(login, MainActivity.class);
    }

    /** Starts the activity the given one started last, asserting its class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A null intent becomes a null class name, so the assertion fails with a readable message
        // instead of a NullPointerException.
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        ProgramStartTest.settle();
        return activity;
    }

    /** Starts the activity the application context started last (NEW_TASK starts), asserting its class. */
    protected static <T extends Activity> T followApp(Class<T> type) throws Exception {
        // Starts made from the application context are recorded on the application's shadow, not
        // on any activity's.
        Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        ProgramStartTest.settle();
        return activity;
    }

    protected static void click(Activity activity, int id) throws Exception {
        View view = activity.findViewById(id);
        view.performClick();
        ProgramStartTest.settle();
    }

    protected static List<String> texts(Activity activity) {
        return ProgramStartTest.shownTexts(activity.getWindow().getDecorView());
    }

    protected static List<String> texts(android.app.Dialog dialog) {
        // A null dialog yields an empty list, so callers can test for text without checking
        // whether a dialog was shown.
        return dialog == null ? new ArrayList<>() : ProgramStartTest.shownTexts(dialog.getWindow().getDecorView());
    }
}
