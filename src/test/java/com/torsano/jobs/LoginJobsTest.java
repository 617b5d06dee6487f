/*
 * Runs the app from launch through Facebook login, the sign-up screens, background login, notices,
 * update prompts and outages, and checks each outcome against the screens or what the StubServer
 * recorded. Each test first sets up server state and the Facebook identity, often by signing up a
 * ScriptedUser straight against the server and closing it. It then drives launch(), follow() and
 * taps from LoginJobsBase, with settle() between steps. Server-side results are read back by
 * logging in a fresh ScriptedUser or through server.recorded. The helpers at the end build the
 * Graph /me answer, search view trees, and type user names while reporting the error the field
 * shows.
 */
package com.torsano.jobs;

import static com.torsano.ProgramStartTest.launch;
import static com.torsano.ProgramStartTest.settle;
import static com.torsano.ProgramStartTest.settleUntil;
import static com.torsano.ProgramStartTest.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.Checkable;
import android.widget.ListView;

import com.dramezo.api.service.AccountService;
import com.dramezo.api.service.GemApi;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.torsano.ChatFragment;
import com.torsano.ImageEditorActivity;
import com.torsano.LoginNoticeActivity;
import com.torsano.SignUpIntroFragment;
import com.torsano.ui.Gender;
import com.torsano.ui.signup.AuthNoticeActivity;
import com.torsano.ui.signup.BirthYearInputActivity;
import com.torsano.ui.signup.ProfileImageUploadActivity;
import com.torsano.util.ApiConnection;
import com.torsano.util.LoginGate;
import com.torsano.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torsano.ApiManager;
import com.torsano.MainActivity;
import com.torsano.android.R;
import com.torsano.ui.signup.UserNameInputActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start, login and sign-up jobs, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo crop needs real bitmaps
public class LoginJobsTest extends LoginJobsBase {

    @Test
    public void returningUserLogsInSilentlyAndReachesMain() throws Exception {
        String facebookId = newFacebookId();
        String userId;
        // The account exists on the server before launch, and closing the scripted user leaves
        // only the device's stored Facebook login to sign back in.
        try (ScriptedUser earlier = ScriptedUser.signUp(server.baseUrl(), facebookId, null)) {
            userId = earlier.userId();
        }
        storedFacebookLogin(facebookId);

        // The first screen launch() starts must already be MainActivity; any sign-up or login
        // screen in between would fail the class check.
        Activity next = follow(launch());

        assertEquals(MainActivity.class, next.getClass());
        assertEquals(userId, ApiManager.getLoginResponse().getUserId());
    }

    @Test
    public void userNameIsCheckedLiveAgainstTheServer() throws Exception {
        // The scripted user stays open for the whole block, so "takenname" is held by another
        // account while the app checks it.
        try (ScriptedUser taken = ScriptedUser.signUp(server.baseUrl(), newFacebookId(), "takenname")) {
            Activity userName = reachUserNameInput(newFacebookId(), me("Jane Doe", "03/15/1990", true, true));
            View next = nextButton(userName);

            // "ab" has 2 characters, under the 4 the field asks for, so the length rule answers
            // before the taken check.
            assertEquals("Use at least 4 characters.", typeName(userName, "ab"));
            assertTrue(!next.isEnabled());
            assertEquals("This username is already in use.", typeName(userName, "takenname"));
            assertTrue(!next.isEnabled());
            // A free name shows no error (typeName returns ""), and only then is the Next button
            // enabled.
            assertEquals("", typeName(userName, "freename1"));
            assertTrue(next.isEnabled());
        }
    }

    @Test
    public void userNameCheckGoesOnAfterTheServerWasUnreachableOnce() throws Exception {
        Activity userName = reachUserNameInput(newFacebookId(), me("Jane Doe", "03/15/1990", true, true));
        int port = server.httpPort();
        // Stopping the server makes the app's name check meet a refused connection; the empty
        // result shows that no error text is displayed for it.
        server.stop(); // the check of the next name meets a closed port
        assertEquals("", typeName(userName, "downname1"));
        // Restarting on the same port keeps the base URL the app already holds valid, so no
        // reconfiguration is needed for the check to reach the server again.
        server = StubServer.start(port, 0);
        try (ScriptedUser taken = ScriptedUser.signUp(server.baseUrl(), newFacebookId(), "takenname")) {
            assertEquals("This username is already in use.", typeName(userName, "takenname"));
            assertTrue(!nextButton(userName).isEnabled());
            // The progress indicator inside the name field must be GONE, showing the earlier
            // failed check did not leave it running.
            assertEquals(View.GONE, userName.findViewById(R.id.name_input).findViewById(R.id.progress).getVisibility());
        }
    }

    @Test
    public void unknownFacebookAccountSignsUpAndReachesMain() throws Exception {
        String facebookId = newFacebookId();
        Activity userName = reachUserNameInput(facebookId, me("Jane Doe", "03/15/1990", true, true));
        assertEquals(UserNameInputActivity.class, userName.getClass()); // username_not_found -> sign-up info
        // The app proposes "janedoe", built from the Graph name "Jane Doe"; it is replaced next
        // because another test may have taken it.
        assertEquals("janedoe", nameField(userName).getText().toString());
        // accounts was raised by newFacebookId above, so this name is unique to the test.
        typeName(userName, "jane" + accounts);
        nextButton(userName).performClick();
        settle();

        assertEquals(MainActivity.class, follow(userName).getClass());
        // A fresh login as the same Facebook id reads back what the sign-up stored: the typed name
        // and the year from the birthday "03/15/1990".
        try (ScriptedUser jane = ScriptedUser.login(server.baseUrl(), facebookId)) {
            assertEquals("jane" + accounts, jane.login.getUserProfile().getAzarId());
            assertEquals(1990, (int) jane.login.getUserProfile().getBirthYear());
        }
    }

    @Test
    public void birthYearIsAskedWhenFacebookGivesNone() throws Exception {
        String facebookId = newFacebookId();
        // A null birthday leaves "birthday" out of the Graph answer, which routes sign-up to
        // BirthYearInputActivity after the name screen.
        Activity userName = reachUserNameInput(facebookId, me("Jim Roe", null, true, true));
        typeName(userName, "jim" + accounts);
        nextButton(userName).performClick();
        settle();
        Activity birthYear = follow(userName);
        assertEquals(BirthYearInputActivity.class, birthYear.getClass());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The picker shows the current year minus 20, and tapping Next without changing it sends
        // that year, as the later assertion confirms.
        assertTrue(shownTexts(birthYear.getWindow().getDecorView()).contains(String.valueOf(year - 20)));

        click(birthYear, R.id.next_button);

        assertEquals(MainActivity.class, follow(birthYear).getClass());
        try (ScriptedUser jim = ScriptedUser.login(server.baseUrl(), facebookId)) {
            assertEquals(year - 20, (int) jim.login.getUserProfile().getBirthYear());
        }
    }

    @Test
    public void phoneVerificationCancelledOnTheAccountKitStandInSignsNobodyUp() throws Exception {
        String facebookId = newFacebookId();
        // verified is false, so after the name screen the app shows AuthNoticeActivity, which
        // leads to phone verification.
        Activity userName = reachUserNameInput(facebookId, me("Ann Poe", "1990", false, true));
        typeName(userName, "ann" + accounts);
        nextButton(userName).performClick();
        settle();
        Activity notice = follow(userName);
        assertEquals(AuthNoticeActivity.class, notice.getClass());

        click(notice, R.id.next_button);
        ShadowActivity.IntentForResult accountKit = shadowOf(notice).getNextStartedActivityForResult();
        assertEquals(AccountKitActivity.class.getName(), accountKit.intent.getComponent().getClassName());
        // setup() runs the Account Kit activity, which finishes with its result code; that code is
        // passed back with null data, as when the user cancels.
        Activity standIn = Robolectric.buildActivity(AccountKitActivity.class, accountKit.intent).setup().get();
        // The for-result start is also in the plain-start list; draining it lets the assertion
        // below see that nothing new was started.
        shadowOf(notice).getNextStartedActivity(); // the same Account Kit start
        shadowOf(notice).receiveResult(accountKit.intent, shadowOf(standIn).getResultCode(), null);
        settle();

        // After the cancel, the notice stays open with Next enabled, starts nothing, and the
        // server records no signUpWithFacebook call.
        assertTrue(standIn.isFinishing());
        assertTrue(!notice.isFinishing() && notice.findViewById(R.id.next_button).isEnabled());
        assertEquals(null, shadowOf(notice).getNextStartedActivity());
        assertEquals(0, server.recorded("signUpWithFacebook").size());
    }

    @Test
    public void firstProfilePhotoIsCroppedCheckedAndUploaded() throws Exception {
        String facebookId = newFacebookId();
        // picture false sets is_silhouette true, so the Graph answer carries no usable photo and
        // sign-up ends on ProfileImageUploadActivity.
        Activity userName = reachUserNameInput(facebookId, me("Pat Moe", "1990", true, false));
        typeName(userName, "pat" + accounts);
        nextButton(userName).performClick();
        settle();
        Activity upload = follow(userName);
        assertEquals(ProfileImageUploadActivity.class, upload.getClass());

        click(upload, R.id.edit_button);
        ListView sources = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Item 0 of the source list opens the gallery, and the app must then start an ACTION_PICK
        // for a result.
        sources.performItemClick(sources.getChildAt(0), 0, 0); // gallery
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers the file made by photo() as the picked image; the app answers by starting the
        // crop screen for a result.
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(upload))));
        ShadowActivity.IntentForResult crop = shadowOf(upload).getNextStartedActivityForResult();
        Activity editor = Robolectric.buildActivity(ImageEditorActivity.class, crop.intent).setup().get();
        settle();
        // Lays out the image view again after the bitmap has loaded, so the crop window is placed
        // over the image before OK is tapped.
        editor.findViewById(R.id.iv_image).requestLayout(); // lays the crop window over the loaded image
        settle();
        click(editor, R.id.btnOk);
        shadowOf(upload).receiveResult(crop.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        settle();
        // A second settle gives the upload that follows the crop result time to finish before the
        // server is queried.
        settle();

        try (ScriptedUser pat = ScriptedUser.login(server.baseUrl(), facebookId)) {
            // The server already marks the photo "OK" before Submit is tapped, so the upload
            // happened as soon as the crop returned.
            assertEquals("OK", pat.login.getUserProfile().getProfileImageState());
        }
        click(upload, R.id.submit_button);
        assertEquals(MainActivity.class, follow(upload).getClass());
    }

    @Test
    public void backgroundReLoginRestoresTheSession() throws Exception {
        String facebookId = newFacebookId();
        ScriptedUser.signUp(server.baseUrl(), facebookId, null).close();
        storedFacebookLogin(facebookId);
        // setUp cleared the app's login, so the server sees no session even though a Facebook
        // token is stored.
        assertTrue(!ApiManager.createApiProxy(AccountService.class).checkLogin());

        // The background login uses the stored token to log in again, after which checkLogin
        // succeeds.
        assertEquals(LoginGate.RESULT_SUCCESS, ensureLoggedInAside());
        assertTrue(ApiManager.createApiProxy(AccountService.class).checkLogin());
    }

    @Test
    public void failedBackgroundLoginLeavesTheNextOneFree() throws Exception {
        String facebookId = newFacebookId();
        try (ScriptedUser earlier = ScriptedUser.signUp(server.baseUrl(), facebookId, null)) {
            // The account is banned after sign-up, so every later login with this Facebook id
            // fails.
            server.ban(earlier.userId(), "abuse");
        }
        storedFacebookLogin(facebookId);

        assertEquals(LoginGate.RESULT_FAILED, ensureLoggedInAside());
        // A second call must fail again rather than report a still-running attempt, which shows
        // the first failure released the gate.
        assertEquals(LoginGate.RESULT_FAILED, ensureLoggedInAside()); // tried again, not "pending" for good
    }

    /** LoginGate.ensureLoggedIn on a background thread, as the app's tasks call it, while the looper runs. */
    private static int ensureLoggedInAside() throws Exception {
        // -2 stays if the thread ends without returning (an Error escaping the lambda), and -3
        // marks an Exception; both differ from the LoginGate results compared against.
        int[] result = {-2};
        Thread caller = new Thread(() -> {
            try {
                result[0] = LoginGate.ensureLoggedIn(true);
            } catch (Exception e) {
                result[0] = -3;
            }
        });
        // The loop settles instead of calling join, so the main looper keeps running while
        // ensureLoggedIn works and any steps it posts there can complete.
        caller.start();
        while (caller.isAlive()) settle();
        return result[0];
    }

    @Test
    public void dailyGemBoxComesBeforeLoginNotices() throws Exception {
        // The notice exists from the start, but the unclaimed daily reward comes first.
        server.addLoginNotice("n1", "Festival", "Gems for all", null);
        String facebookId = newFacebookId();
        ScriptedUser.signUp(server.baseUrl(), facebookId, null).close();
        storedFacebookLogin(facebookId);

        Activity main = follow(launch());

        // MainActivity shows the DailyRewardDialog fragment and starts no LoginNoticeActivity
        // while the reward is unclaimed.
        assertTrue(main.getFragmentManager().findFragmentByTag("DailyRewardDialog") != null);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loginNoticeIsShownOnceTheGemBoxIsClaimed() throws Exception {
        server.addLoginNotice("n2", "Festival", "Gems for all", null);
        String facebookId = newFacebookId();
        try (ScriptedUser earlier = ScriptedUser.signUp(server.baseUrl(), facebookId, null)) {
            // Claiming the reward through the scripted user means the app shows no gem box at
            // launch, so the notice screen is next.
            earlier.service(GemApi.class).claimLoginReward();
        }
        storedFacebookLogin(facebookId);

        // launch() leads to MainActivity, which in turn starts LoginNoticeActivity; each follow
        // moves one screen.
        Activity notice = follow(follow(launch()));

        assertEquals(LoginNoticeActivity.class, notice.getClass());
        List<String> texts = shownTexts(notice.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Festival") && texts.contains("Gems for all"));
    }

    @Test
    public void genderTipChecksAndSavesTheTappedGender() throws Exception {
        server.setFeatureOption("SHOW_GENDER_POPUP", true);
        String facebookId = newFacebookId();
        try (ScriptedUser earlier = ScriptedUser.signUp(server.baseUrl(), facebookId, null)) {
            // Turning on SHOW_GENDER_POPUP and claiming the reward leaves the gender tip as the
            // first prompt in the chat fragment.
            earlier.service(GemApi.class).claimLoginReward(); // no gem box, so the gender tip is next
        }
        storedFacebookLogin(facebookId);
        ChatFragment chat = MatchJobsBase.chatFragment((MainActivity) follow(launch()));
        // The tip is added after network work, so this waits until the fragment with tag
        // "GenderTip" is present.
        settleUntil(() -> chat.getChildFragmentManager().findFragmentByTag("GenderTip") != null);
        View tip = ((DialogFragment) chat.getChildFragmentManager().findFragmentByTag("GenderTip")).getView();

        tip.findViewById(R.id.tip_guys).performClick();
        settle();
        assertTrue(((Checkable) tip.findViewById(R.id.tip_guys)).isChecked());
        assertFalse(((Checkable) tip.findViewById(R.id.tip_girls)).isChecked());
        tip.findViewById(R.id.ok_button).performClick();
        // Saving is asynchronous; the wait ends when PREF_GENDER has any value, and the next lines
        // check that it is MALE and that the match state agrees.
        settleUntil(() -> chat.getPreferences().getString("PREF_GENDER", null) != null);

        assertEquals("MALE", chat.getPreferences().getString("PREF_GENDER", null));
        assertEquals(Gender.MALE, chat.getMatchState().getSelectedGender());
    }

    @Test
    public void forcedUpdateOpensTheUpdateLinkAndRecommendedCanWait() throws Exception {
        // With these versions, the app shows the recommended-update dialog, which offers a Not now
        // button.
        server.setVersions(0, 5, "https://example.com/update");
        String facebookId = newFacebookId();
        ScriptedUser.signUp(server.baseUrl(), facebookId, null).close();
        storedFacebookLogin(facebookId);
        Activity main = follow(launch());
        Dialog recommended = dialogWith(main.getString(R.string.upgrade_rec));
        assertTrue(dialogText(recommended).contains(main.getString(R.string.notnow)));

        // Raising the first value to 5 makes the same link a forced update with no Not now option.
        server.setVersions(5, 5, "https://example.com/update");
        // Clearing the login makes the second launch log in again and read the new versions.
        ApiManager.clearLogin();
        main = follow(launch());
        Dialog forced = dialogWith(main.getString(R.string.upgrade_min));
        assertTrue(!dialogText(forced).contains(main.getString(R.string.notnow)));
        ((AlertDialog) forced).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // The positive button opens the update link, finishes MainActivity, and leaves no login
        // response behind.
        assertEquals(Uri.parse("https://example.com/update"), shadowOf(main).getNextStartedActivity().getData());
        assertTrue(main.isFinishing());
        assertEquals(null, ApiManager.getLoginResponse());
    }

    @Test
    public void installReferrerInvitationIsSentWithSignUp() throws Exception {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("referrer", "invite_id%3Dinv42%26utm_source%3Dfriend");
        // The referrer broadcast reaches the app's receiver before sign-up; settle lets the
        // receiver run.
        RuntimeEnvironment.getApplication().sendBroadcast(referrer);
        settle();

        String facebookId = newFacebookId();
        Activity userName = reachUserNameInput(facebookId, me("Kim Coe", "1990", true, true));
        typeName(userName, "kim" + accounts);
        nextButton(userName).performClick();
        settle();

        assertEquals(MainActivity.class, follow(userName).getClass());
        List<JsonNode> signUps = server.recorded("signUpWithFacebook");
        // The latest recorded signUpWithFacebook call must carry inv42 as inviteId in its first
        // parameter, taken from the referrer extra.
        assertEquals("inv42", signUps.get(signUps.size() - 1).path("params").path(0).path("inviteId").asText());
    }

    @Test
    public void outageShowsTheEmergencyNoticeAndApiInfoGivesTheEndpoint() throws Exception {
        server.addNotice("en", "Outage", "We are on it");
        facebookSignsIn(newFacebookId(), me("Lee Doe", "1990", true, true));
        Activity login = launch();
        // Removed after launch so no alternate endpoint is stored when the Facebook tap needs the
        // server.
        PreferenceManager.getDefaultSharedPreferences(ApiManager.getAppContext()).edit()
                .remove("KEY_TREVI_API_CONNECTION_INFO").commit(); // no alternate endpoint chosen yet
        ApiManager.serverUrl = "http://127.0.0.1:9"; // and the code's own endpoint is down
        // The client is rebuilt so it uses the unreachable serverUrl, and allowApiInfoFetch lets
        // the outage path fetch api-info at once.
        ApiManager.resetClient();
        allowApiInfoFetch();

        tapFacebook(login);
        // Settles up to five times until api-info has stored an API URL, and stops as soon as one
        // is there.
        for (int i = 0; i < 5 && ApiConnection.getInstance(ApiManager.getAppContext()).getApiUrl() == null; i++) settle();

        assertTrue(toastTexts().toString(), toastTexts().stream().anyMatch(text -> text.startsWith("(100)")));
        assertTrue(dialogText(dialogWith("Outage")).contains("We are on it"));
        // The endpoint chosen from api-info is this test's server with "/json" appended.
        assertEquals(server.baseUrl() + "/json", ApiConnection.getInstance(ApiManager.getAppContext()).getApiUrl());
    }

    @Test
    public void facebookLoginFailedByAnOutageSignsInOnTheNextTap() throws Exception {
        String facebookId = newFacebookId();
        ScriptedUser.signUp(server.baseUrl(), facebookId, null).close();
        facebookSignsIn(facebookId, me("Rae Moe", "1990", true, true));
        Activity login = launch();
        PreferenceManager.getDefaultSharedPreferences(ApiManager.getAppContext()).edit()
                .remove("KEY_TREVI_API_CONNECTION_INFO").commit();
        ApiManager.serverUrl = "http://127.0.0.1:9"; // the first try meets an outage, as in the outage test above
        ApiManager.resetClient();
        allowApiInfoFetch();

        tapFacebook(login);
        for (int i = 0; i < 5 && ApiConnection.getInstance(ApiManager.getAppContext()).getApiUrl() == null; i++) settle();
        assertTrue(toastTexts().toString(), toastTexts().stream().anyMatch(text -> text.startsWith("(100)")));
        // The failed first try must start no screen; this also drains the start list before the
        // second tap.
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        tapFacebook(login); // the button took taps again once the screen resumed; api-info named the server
        // The second tap reaches MainActivity through the endpoint api-info stored during the
        // first try.
        assertEquals(MainActivity.class, follow(login).getClass());
    }

    @Test
    public void bannedAccountIsToldSoAndSentBackToSignUp() throws Exception {
        String facebookId = newFacebookId();
        try (ScriptedUser earlier = ScriptedUser.signUp(server.baseUrl(), facebookId, null)) {
            server.ban(earlier.userId(), "abuse");
        }
        storedFacebookLogin(facebookId);

        Activity login = launch();

        // Launching with the banned account's stored login shows the banned toast and returns to
        // SignUpIntroFragment without starting any screen.
        assertTrue(toastTexts().contains(login.getString(R.string.error_this_account_is_banned)));
        assertTrue(login.getFragmentManager().findFragmentById(android.R.id.content) instanceof SignUpIntroFragment);
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** What the Facebook stand-in's Graph /me answers for an identity. */
    static JSONObject me(String name, String birthday, boolean verified, boolean picture) throws Exception {
        // verified and name are always present, and birthday only when not null.
        JSONObject me = new JSONObject().put("name", name).put("verified", verified);
        if (birthday != null) me.put("birthday", birthday);
        // is_silhouette is the opposite of picture, and the URL is always the same fixed one.
        return me.put("picture", new JSONObject().put("data", new JSONObject()
                .put("is_silhouette", !picture).put("url", "http://127.0.0.1/fb-picture.jpg")));
    }

    /** launch() -> sign-up intro -> Facebook button (its stand-in signs this identity in) -> next screen. */
    Activity reachUserNameInput(String facebookId, JSONObject me) throws Exception {
        facebookSignsIn(facebookId, me);
        Activity login = launch();
        tapFacebook(login);
        // Returns whatever screen follows the login screen; it is UserNameInputActivity only if
        // the server does not know this Facebook id.
        return follow(login);
    }

    static ListView findList(View view) {
        // Searches depth-first and returns the first ListView met, or null when the tree holds
        // none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A small JPEG, as the gallery would hand one back. */
    static File photo(Activity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "picked.jpg");
        // A 320 by 320 bitmap in one solid colour, written as a JPEG at quality 90 into the cache
        // directory as picked.jpg.
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static EditText nameField(Activity userName) {
        return (EditText) userName.findViewById(R.id.name_input).findViewById(R.id.edit_text);
    }

    static View nextButton(Activity activity) {
        // Finds the button by its Next label rather than by id; the first view in the tree with
        // that exact text is returned.
        return findByText(activity.getWindow().getDecorView(), activity.getString(R.string.next));
    }

    static View findByText(View view, String text) {
        // contentEquals compares the CharSequence itself, so styled text that reads the same also
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types a user name and returns the error the field then shows ("" for none). */
    static String typeName(Activity userName, String name) throws Exception {
        // setText starts the field's own check; settle lets the check and any server reply finish
        // before the error is read.
        nameField(userName).setText(name);
        settle();
        TextView error = userName.findViewById(R.id.name_input).findViewById(R.id.error_text);
        // An error view that is not VISIBLE counts as no error, whatever text it still holds.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }
}
