/*
 * Tests the sign-up name validator's checker against a StubServer started once for the class. The
 * server's base URL reaches the app through the backend.base system property. Before each test the
 * stored API addresses are removed and the RPC client is rebuilt, so calls reach this server.
 * check() subscribes to the checker, then alternates idling the main looper with short real sleeps
 * until a result or error arrives; the progress subject passed in records whether a server call
 * was shown.
 */
package com.torsano.ui.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.torsano.ApiManager;
import com.torsano.stubserver.StubServer;
import com.torsano.widget.ValidationResult;

import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The sign-up user-name rule (UserNameInputActivity.VALIDATOR, set on the name field by its binding): too
 * short fails at once without a server call; otherwise the replacement server's availability answer decides.
 */
@RunWith(RobolectricTestRunner.class)
public class UserNameValidatorTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0, 0);
        System.setProperty("backend.base", server.baseUrl());
    }

    /** The app keeps its RPC client in statics across tests: point it at this server. */
    @Before
    public void pointAtServer() {
        // Drains work left on the main looper by earlier tests before the client is reset.
        shadowOf(Looper.getMainLooper()).idle();
        // An API address stored from another class's (maybe stopped) server would win over backend.base.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("KEY_TREVI_API_CONNECTION_INFO").remove("AZAR-Val-apiConnectionInfo").commit();
        // The config is reread only after the stored keys are gone, so backend.base is the address
        // it finds.
        ApiManager.initServerConfig();
        ApiManager.resetClient();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the property keeps this server's address from reaching later test classes.
        System.clearProperty("backend.base");
    }

    private static ValidationResult check(String name, PublishSubject<Integer> progress) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        TestObserver<ValidationResult> result = UserNameInputActivity.VALIDATOR.getChecker()
                .invoke(context, name, progress).test();
        // Runs up to 100 rounds, each moving the main looper 100 ms and sleeping 50 ms of real
        // time for the server's reply. At most about five seconds of real time pass before the
        // count assertion fails.
        for (int i = 0; i < 100 && result.valueCount() == 0 && result.errorCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The error's cause is attached so the failure shows why the checker erred.
        if (result.errorCount() > 0) throw new AssertionError(result.errors().get(0).getCause());
        result.assertValueCount(1);
        return result.values().get(0);
    }

    @Test
    public void nameIsCheckedForLengthThenForAvailability() throws Exception {
        PublishSubject<Integer> progress = PublishSubject.create();
        TestObserver<Integer> spinner = progress.test();
        // "  abc  " is seven characters but three once its spaces are trimmed, so it fails the
        // four-character minimum.
        ValidationResult tooShort = check("  abc  ", progress);
        assertFalse(tooShort.isValid());
        assertEquals("Use at least 4 characters.", tooShort.getMessage().toString());
        // No server call on this path: the spinner never shows.
        spinner.assertNoValues();

        assertTrue(check("freename1", progress).isValid());
        // The server check emits one progress value and completes the subject.
        spinner.assertValueCount(1).assertComplete();
        // Characters the server refuses read as a name in use.
        ValidationResult badChars = check("bad-name", PublishSubject.create());
        assertFalse(badChars.isValid());
        assertEquals("This username is already in use.", badChars.getMessage().toString());
    }
}
