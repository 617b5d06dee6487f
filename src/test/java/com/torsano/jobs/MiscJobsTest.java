/*
 * Drives the signed-in app under Robolectric through analytics and crash reporting, downloadable
 * content, audio routing, friend invites and the login screen's menu key. Each test starts from
 * the inherited signedInMain helper or ProgramStartTest.launch, then reaches later screens with
 * follow and click. Background work is waited on with ProgramStartTest.settle, settleUntil or a
 * settle loop capped at 40 rounds, and only then is anything asserted. The nested Contacts
 * provider is registered only inside the invite test, so the SMS invite screen reads its three
 * rows through real SQL.
 */
package com.torsano.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothHeadset;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torsano.LoginActivity;
import com.torsano.MainActivity;
import com.torsano.MoreActivity;
import com.torsano.activity.InviteFriendsActivity;
import com.torsano.android.R;
import com.torsano.ui.invite.InviteBySmsActivity;
import com.torsano.util.Navigator;
import com.torsano.ProgramStartTest;
import com.torsano.manager.DownloadableContentManager;
import com.torsano.model.DownloadableItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Invite, analytics and crash reporting, downloadable content, audio routing, QA helpers. */
public class MiscJobsTest extends RestJobsBase {
    /**
     * The store link that the share text and the SMS body must both contain.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.torsano.android";


    /**
     * Opening the main screen after sign-in must log a screen-open event with a screen name, and
     * must hand the signed-in user's id to crash reporting.
     */
    @Test
    public void analyticsAndCrashReportingReachTheirStandIns() throws Exception {
        signedInMain();
        // The logged names are the failure message, so a miss shows what was logged instead.
        assertTrue(FirebaseAnalytics.loggedEvents().toString(), FirebaseAnalytics.loggedEvents().contains("screen__open"));
        // every screen is logged under the one key, so reports tell screens apart by its value
        assertTrue(FirebaseAnalytics.lastParams("screen__open").containsKey("screen_name"));
        // userId is the signed-in account's id from the base class, and crash reports must carry
        // it unchanged.
        assertEquals(userId, Crashlytics.userIdentifier());
    }

    @Test
    public void downloadableContentComesFromTheFileStore() throws Exception {
        signedInMain();
        java.util.List<DownloadableItem> got = new java.util.ArrayList<>();
        // Only present Optionals are collected, and errors are swallowed, so a failed fetch leaves
        // the list empty and the assertion below fails on it.
        DownloadableContentManager.getInstance().getContent("MatchModel_V2")
                .subscribe(o -> { if (o.isPresent()) got.add(o.get()); }, e -> { });
        ProgramStartTest.settleUntil(() -> !got.isEmpty());
        // The item must point at a file that exists on disk, not just be a record.
        assertTrue(got.toString(), !got.isEmpty() && new File(got.get(0).path).exists());
    }

    @Test
    public void audioFollowsTheWiredHeadsetAndBluetooth() throws Exception {
        // Granted before signedInMain, so the main screen starts with camera and microphone access
        // already given.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        signedInMain();
        Context app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A wired plug (state 1) must turn the speaker off, and unplugging it (state 0) must turn
        // the speaker back on.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ProgramStartTest.settleUntil(() -> !audio.isSpeakerphoneOn());
        assertFalse(audio.isSpeakerphoneOn());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        ProgramStartTest.settleUntil(audio::isSpeakerphoneOn);
        assertTrue(audio.isSpeakerphoneOn());

        // A Bluetooth headset that can carry call audio (SCO) off call; the route switches a second after it connects.
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_CONNECTED));
        // Capped at 40 settle rounds, so a route that never switches fails at the assertion
        // instead of looping forever.
        for (int i = 0; i < 40 && !audio.isBluetoothScoOn(); i++) ProgramStartTest.settle();
        assertTrue(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());
        // While SCO carries the audio, the mode must be MODE_IN_COMMUNICATION and the speaker off.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED));
        // Disconnecting the headset must drop SCO and send audio back to the speaker.
        ProgramStartTest.settleUntil(() -> !audio.isBluetoothScoOn());
        assertFalse(audio.isBluetoothScoOn());
        assertTrue(audio.isSpeakerphoneOn());
    }

    /** The device's contacts: Robolectric's content resolver hands the app's query to real SQL over these rows. */
    public static class Contacts extends ContentProvider {
        /**
         * One in-memory database per provider instance, made in onCreate and read by query.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each provider starts with just the three
            // rows below.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table data (contact_id integer, data1 text, data2 integer, display_name text)");
            // Ben's row is the only one with a different data2, and it is the one the invite
            // screen must leave out as not a mobile number.
            db.execSQL("insert into data values (1, '5551', 2, 'Ann'), (2, '5552', 1, 'Ben home'), (3, '5553', 2, 'Cid')");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored: every query runs against the data table with the app's own
            // projection, selection and sort, so any column the app names must exist in that
            // table.
            return db.query("data", projection, selection, args, null, null, sortOrder);
        }

        /**
         * Nothing here is written, so these return null or 0 and change no rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void inviteFriendsByShareLinkAndSms() throws Exception {
        MainActivity main = signedInMain();
        main.startActivity(Navigator.moreIntent(main)); // as the profile screen's settings button does
        MoreActivity more = follow(main, MoreActivity.class);
        click(more, R.id.invite);
        InviteFriendsActivity invite = follow(more, InviteFriendsActivity.class);

        click(invite, R.id.invite_primary_button);
        // The primary button must start a chooser, and the share intent inside it must carry the
        // store link in its text.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));

        // The provider is registered under the contacts authority and the read permission granted
        // before the SMS screen opens, so its first query finds these rows.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        click(invite, R.id.invite_secondary_button);
        InviteBySmsActivity sms = follow(invite, InviteBySmsActivity.class);
        RecyclerView list = sms.findViewById(R.id.list);
        // Waits until at least two rows are loaded: Ann and Cid, the two kept numbers.
        for (int i = 0; i < 40 && list.getAdapter().getItemCount() < 2; i++) ProgramStartTest.settle();
        assertTrue(texts(sms).toString(), texts(sms).containsAll(Arrays.asList("Ann", "5551", "Cid", "5553"))
                && !texts(sms).contains("Ben home")); // mobile numbers only

        ((EditText) sms.findViewById(R.id.search_edit_text)).setText("ci");
        // Typing "ci" must narrow the list to one row, and the check below shows it keeps Cid even
        // though the name starts with a capital.
        for (int i = 0; i < 40 && list.getAdapter().getItemCount() != 1; i++) ProgramStartTest.settle();
        assertTrue(texts(sms).toString(), texts(sms).contains("Cid") && !texts(sms).contains("Ann"));
        // Selecting the only row and pressing invite must start an smsto intent for Cid's number,
        // with the store link in the body.
        list.getChildAt(0).performClick();
        click(sms, R.id.invite_button);
        Intent sent = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("smsto:5553", sent.getDataString());
        assertTrue(sent.getStringExtra("sms_body").contains(STORE));
    }

    @Test
    public void qaToastStaysOffInAReleaseBuild() throws Exception {
        // Pressing menu on the login screen must show no toast in this build, and one settle lets
        // any posted toast appear before the count is read.
        LoginActivity login = (LoginActivity) ProgramStartTest.launch();
        login.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ProgramStartTest.settle();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
