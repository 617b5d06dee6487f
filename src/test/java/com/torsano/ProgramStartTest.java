/*
 * Boots the app against a local stub server and checks which screen a fresh install lands on. The
 * class hooks start the stub and publish its base URL as the backend.base system property for the
 * whole class. launch() resolves and starts the launcher activity. settle and settleUntil
 * alternate main-looper time with real sleeps so that background threads can post their results.
 * shownTexts collects the visible text that the test prints.
 */
package com.torsano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsano.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start, as README's start command runs it: the replacement server from stubs/, then the
 * manifest's Application and launcher activity under Robolectric. The main looper runs until the first
 * screen settles; the texts it shows are printed and a screenshot is saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStartTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before Robolectric creates the Application for each test, so the property is
        // already set when app start-up runs.
        server = StubServer.start(0, 0);
        System.setProperty("backend.base", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared after the last test so the property does not reach other test classes in the
        // same JVM.
        System.clearProperty("backend.base");
    }

    /** The activity launch() started last: a test pauses and resumes it as the system would. */
    public static ActivityController<? extends Activity> launched;

    /** Starts the launcher activity that the manifest names and lets the main looper run. */
    public static Activity launch() throws Exception {
        // The same intent a home-screen launch sends, limited to this package. The manifest must
        // declare a launcher activity, or launcher below is null.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible.
        launched = Robolectric.buildActivity(type, intent).setup();
        Activity activity = launched.get();
        settle();
        return activity;
    }

    /** Runs the main looper for three seconds, in steps that give background work time to post back. */
    public static void settle() throws InterruptedException {
        // 30 steps of 100 ms give 3 s of looper time and about 3 s of wall time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep lets work on other threads finish and post to the main looper before
            // the next idle.
            Thread.sleep(100);
        }
    }

    /** Runs the main looper as settle() does until the condition holds, for at most 30 seconds. */
    public static void settleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each step, so one that is already true returns at once.
        // After 300 steps the method returns without error, so the caller must assert the
        // condition itself.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // Both INVISIBLE and GONE stop the walk here, skipping the whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are left out. A view's text comes before its children's texts, and children
        // are visited in index order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void newInstallReachesTheSignUpIntro() throws Exception {
        Activity activity = launch();

        assertTrue(RuntimeEnvironment.getApplication() instanceof AzarApplication);
        assertFalse(ApiManager.initPending);
        assertEquals(LoginActivity.class, activity.getClass());
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof SignUpIntroFragment);

        View root = activity.getWindow().getDecorView();
        System.out.println("First screen: " + activity.getClass().getName());
        for (String text : shownTexts(root)) {
            System.out.println("  " + text);
        }
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode makes this draw real pixels.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must exist or FileOutputStream
        // throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
