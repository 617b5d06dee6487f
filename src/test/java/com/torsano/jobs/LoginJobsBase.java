/*
 * Gives every login and sign-up test a fresh StubServer and a device with no stored login, and
 * supplies the steps the tests use to drive the app. Before each test, backend.base is pointed at
 * the new server. The app's server config, HTTP client, stored api-info endpoint, login and login
 * time are then reset, and activities left by earlier tests are unregistered from the EventBus.
 * After each test, the Facebook identity and access token are cleared and the server stops. The
 * helpers start screens as the system would and end with ProgramStartTest.settle, so the looper
 * has run before anything is read back.
 */
package com.torsano.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.torsano.ApiManager;
import com.torsano.ProgramStartTest;
import com.torsano.android.R;
import com.torsano.login.LoginManager2;
import com.torsano.stubserver.StubServer;
import com.torsano.util.ApiInfoLoader;
import com.torsano.util.LoginGate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.List;

/** Shared setup of the login and backend jobs: a fresh StubServer the app points at, and no stored login. */
abstract class LoginJobsBase {
    /**
     * Counts identities made by newFacebookId across the whole JVM; tests append it to user names
     * (for example "jane" + accounts), so each sign-up asks for a name no earlier test took.
     */
    static int accounts;
    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, 0);
        // Must be set before initServerConfig reads it; stopServer clears it again so one test's
        // port never leaks into the next.
        System.setProperty("backend.base", server.baseUrl());
        // The app reads the setting once per process; each test brings its own server.
        ApiManager.initServerConfig();
        // An alternate endpoint stored from an earlier test's api-info would name that test's server.
        PreferenceManager.getDefaultSharedPreferences(ApiManager.getAppContext()).edit()
                .remove("KEY_TREVI_API_CONNECTION_INFO").commit();
        // Drops the HTTP client built for the previous server, so later calls use the new base URL
        // and not a stale connection.
        ApiManager.resetClient();
        allowApiInfoFetch();
        // Together with clearLoginTime, this makes every test start logged out, with nothing
        // remembered in LoginGate.
        ApiManager.clearLogin();
        LoginGate.clearLoginTime();
        unregisterEarlierActivities();
    }

    /** ApiInfoLoader's 10 s rule spans tests, and a late call of an earlier test's app may have used it. */
    static void allowApiInfoFetch() throws Exception {
        Field lastFetch = ApiInfoLoader.class.getDeclaredField("lastFetchTime");
        lastFetch.setAccessible(true);
        // The field is static, so the target object is null; 0 puts the last fetch at the epoch,
        // so the next api-info fetch is never held back by the interval.
        lastFetch.setLong(null, 0L);
    }

    @After
    public void stopServer() {
        // Clears the identity and the token, so a later test that sets neither finds no Facebook
        // login.
        LoginManager.setStandInIdentity(null, null);
        AccessToken.setCurrentAccessToken(null);
        server.stop();
        System.clearProperty("backend.base");
    }

    /**
     * Activities of earlier tests are never destroyed here, so they stay on the EventBus and would
     * take this test's StatusEvents (and the notice check's throttle window) first; on a device they
     * would be gone.
     */
    static void unregisterEarlierActivities() throws Exception {
        Field field = EventBus.class.getDeclaredField("typesBySubscriber");
        field.setAccessible(true);
        // The key set is copied first because unregister removes entries from this same map, and
        // removing while iterating it directly can throw ConcurrentModificationException.
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) field.get(EventBus.getDefault())).keySet())) {
            if (subscriber instanceof Activity) EventBus.getDefault().unregister(subscriber);
        }
    }

    /** A Facebook id no test used before in this JVM. */
    static String newFacebookId() {
        // For example, a nanoTime of 123456789 with the counter going to 3 gives "fb56789x3"; the
        // incremented counter alone keeps ids distinct within one JVM.
        return "fb" + System.nanoTime() % 100000 + "x" + (++accounts);
    }

    /** Lets the Facebook stand-in sign in this identity, with what its Graph /me answers. */
    static void facebookSignsIn(String facebookId, JSONObject me) {
        // The token is "token-" plus the id, the same form storedFacebookLogin builds, so both
        // paths present one identity alike.
        LoginManager.setStandInIdentity("token-" + facebookId, facebookId);
        GraphRequest.setStandInMeResponse(facebookId, me);
    }

    /** A returning user: the Facebook login stored on the device from an earlier session. */
    static void storedFacebookLogin(String facebookId) {
        LoginManager2.setLoginType(com.torsano.login.LoginType.FACEBOOK);
        AccessToken.setCurrentAccessToken(new AccessToken("token-" + facebookId, FacebookSdk.getApplicationId(), facebookId));
    }

    /** Starts the activity the given one started, as the system would, and lets the looper settle. */
    static Activity follow(Activity from) throws Exception {
        // getNextStartedActivity also removes the intent from the shadow's list, so each call of
        // follow moves exactly one screen forward.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Up to four more settle rounds before giving up, for screens that start their successor
        // only after network work.
        for (int i = 0; i < 4 && next == null; i++) { // slower paths: a few more seconds
            ProgramStartTest.settle();
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        // The class comes from the intent's component and is built with that same intent, so the
        // new screen sees the extras the app put in; setup() takes it through create, start and
        // resume.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        ProgramStartTest.settle();
        return activity;
    }

    /**
     * Taps the Facebook button and runs the login screen it starts for a result, as the system would:
     * the screen pauses, the (translucent) FacebookActivity stand-in finishes at once, its result goes
     * to the tapping fragment and the screen resumes.
     */
    static void tapFacebook(Activity login) throws Exception {
        login.findViewById(R.id.facebook_login_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        if (started == null) throw new AssertionError("the Facebook button started no login screen");
        // The for-result start is also recorded as a plain start; taking it here keeps a later
        // follow(login) from returning the Facebook screen instead of the app's next one.
        shadowOf(login).getNextStartedActivity(); // the same start
        ActivityController<? extends Activity> screen = ProgramStartTest.launched;
        // The pause and resume below act on ProgramStartTest.launched, so they only model the
        // system if that controller holds this login screen.
        if (screen.get() != login) throw new AssertionError("not the screen launch() started");
        screen.pause();
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        // The Facebook activity has already finished during setup, so its result code and intent
        // are final; they reach the login screen's onActivityResult before it resumes.
        shadowOf(login).receiveResult(started.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        screen.resume();
        ProgramStartTest.settle();
    }

    static void click(Activity activity, int id) throws InterruptedException {
        View view = activity.findViewById(id);
        // Fails with the id and the screen name rather than a NullPointerException when the view
        // is not in this layout.
        if (view == null) throw new AssertionError("no view " + id + " in " + activity.getClass().getSimpleName());
        view.performClick();
        ProgramStartTest.settle();
    }

    /** The texts of the toasts shown so far, last one last (the app's toasts carry their own text view). */
    static List<String> toastTexts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Each toast's view is cast to TextView; a toast with any other kind of view would
            // throw ClassCastException here.
            texts.add(String.valueOf(((TextView) toast.getView()).getText()));
        }
        return texts;
    }

    /** The showing dialog whose texts include the given text, or null. */
    static Dialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs keeps dismissed dialogs as well, so isShowing limits the search to
            // those on screen; the first match in list order wins.
            if (dialog.isShowing() && dialogText(dialog).contains(text)) return dialog;
        }
        return null;
    }

    static String dialogText(Dialog dialog) {
        // The texts are joined with " | ", so a contains() check on the result can also match
        // across two neighbouring texts.
        return String.join(" | ", ProgramStartTest.shownTexts(dialog.getWindow().getDecorView()));
    }
}
