package com.torsano.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torsano.LoginActivity;
import com.torsano.ProgramStartTest;
import com.torsano.manager.DownloadableContentManager;
import com.torsano.model.FileInfo2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J55 analytics and crash reporting, J56 downloadable content, J57 audio routing, J58 QA helpers. */
public class MiscJobsTest extends RestJobsBase {

    @Test
    public void analyticsAndCrashReportingReachTheirStandIns() throws Exception {
        signedInMain();
        assertTrue(FirebaseAnalytics.loggedEvents().toString(), FirebaseAnalytics.loggedEvents().contains("screen__open"));
        assertEquals(userId, Crashlytics.userIdentifier());
    }

    @Test
    public void downloadableContentComesFromTheFileStore() throws Exception {
        signedInMain();
        java.util.List<FileInfo2> got = new java.util.ArrayList<>();
        DownloadableContentManager.getInstance().getContent("MatchModel_V2")
                .subscribe(o -> { if (o.isPresent()) got.add(o.get()); }, e -> { });
        ProgramStartTest.settle();
        assertTrue(got.toString(), !got.isEmpty() && new File(got.get(0).path).exists());
    }

    @Test
    public void audioFollowsTheWiredHeadset() throws Exception {
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        signedInMain();
        Context app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ProgramStartTest.settle();
        assertFalse(audio.isSpeakerphoneOn());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        ProgramStartTest.settle();
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void qaToastStaysOffInAReleaseBuild() throws Exception {
        LoginActivity login = (LoginActivity) ProgramStartTest.launch();
        login.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ProgramStartTest.settle();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
