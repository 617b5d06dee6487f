/*
 * Tests the profile editor, the upload of a kept photo, the camera frame tracker's detector choice
 * and location reporting, all on the signed-in app under Robolectric. The photo path runs the
 * editor's gallery pick, hands a real JPEG back as the result, runs ImageEditorActivity on the
 * intent it gets, and feeds that result back to the editor until the server records an image URL.
 * Native graphics mode makes bitmaps real for the crop. Private members are reached by reflection
 * through the field helper. The location tests that change providers or preferences on the shared
 * application put them back afterwards.
 */
package com.torsano.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;

import com.torsano.ImageEditorActivity;
import com.torsano.MainActivity;
import com.torsano.MoreActivity;
import com.torsano.ProgramStartTest;
import com.torsano.android.R;
import com.torsano.login.LoginManager2;
import com.torsano.manager.ProfileImageManager;
import com.torsano.model.UserProfileInfo;
import com.torsano.ui.friend.UserProfileEditActivity;
import com.torsano.ui.gemshop.GemShopActivity;
import com.torsano.util.LocationProvider;
import com.torsano.util.Navigator;
import com.torsano.widget.AppDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/** My profile and its photo, camera pipeline and face tracking, location. */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the photo crop needs real bitmaps
public class ProfileJobsTest extends RestJobsBase {

    /**
     * Looks up a field by name, starting at the object's own class and walking up through its
     * superclasses, so a private field declared in a parent is found too. If the name repeats, the
     * nearest class wins, and NoSuchFieldException is thrown only after Object has been checked.
     */
    static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException ignored) { }
        }
        throw new NoSuchFieldException(name);
    }

    private UserProfileEditActivity openProfile(MainActivity main) throws Exception {
        // Starts the editor from main with profileEditIntent(main, false) and returns the activity
        // that follow builds from that intent.
        main.startActivity(Navigator.profileEditIntent(main, false));
        return follow(main, UserProfileEditActivity.class);
    }

    @Test
    public void profileLinksAndPhotoChange() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserProfileEditActivity profile = openProfile(signedInMain());
        // The editor's buttons are reached through its private binding object rather than by view
        // id.
        Object binding = field(profile, "binding");
        ((View) field(binding, "gemButton")).performClick();
        // The gem button must open the gem shop, and the close button must open the More screen.
        assertEquals(GemShopActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        ((View) field(binding, "closeButton")).performClick();
        assertEquals(MoreActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        click(profile, R.id.editProfileImageButton);
        AppDialog source = (AppDialog) ShadowDialog.getLatestDialog();
        // Position 0 of the source dialog's list is the gallery choice, and it must start an
        // ACTION_PICK for a result.
        FriendJobsBase.find(source.getWindow().getDecorView(), android.widget.ListView.class).performItemClick(null, 0, 0); // gallery
        ProgramStartTest.settle();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A 64x64 JPEG written to the cache directory serves as the picked photo.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returning the pick as RESULT_OK with the file's URI must make the editor start the image
        // editor for a result.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The image editor is built straight from that intent, because the started activity is
        // only recorded, not run.
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, edit).setup().get();
        ProgramStartTest.settle();
        editor.findViewById(R.id.iv_image).requestLayout(); // lays the crop window over the loaded image
        ProgramStartTest.settle();
        click(editor, R.id.btnOk);
        // The image editor's own result code and intent go back to the profile screen, which then
        // uploads, and the test waits until the server has an image URL.
        shadowOf(profile).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ProgramStartTest.settleUntil(() -> server.profileImageUrl(userId) != null);

        assertNotNull(server.profileImageUrl(userId));
    }

    @Test
    public void matchScreenUploadsThePhotoKeptFromAnUploadThatNeverArrived() throws Exception {
        signedInMain(); // the server has no photo of this user: its state is NOT_UPLOADED
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kept.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        UserProfileInfo profile = LoginManager2.getUserProfileInfo();
        // Stores the file under the username-keyed cache key, then clears the manager's cached
        // path so the kept path is read afresh.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_SETTING", Context.MODE_PRIVATE).edit()
                .putString("PREFS_PROFILE_IMAGE_CACHE" + profile.getUsername(), photo.getPath()).commit();
        ProfileImageManager.clearCachedImagePath();
        // the profile comes again, as it does after a refresh
        LoginManager2.setUserProfileInfo(profile.toBuilder().build());
        // Setting the profile again must upload the kept file, so the server ends up with an image
        // URL for the user.
        ProgramStartTest.settleUntil(() -> server.profileImageUrl(userId) != null);
        assertNotNull(server.profileImageUrl(userId));
    }

    @Test
    public void cameraPipelineFallsBackFromTheLicensedTracker() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity main = signedInMain();
        // No camera opens under Robolectric, so the tracker is built as BaseCallFragment.initCapturer builds it.
        Object tracker = new com.torsano.video.FrameTracker(main);
        ProgramStartTest.settle();
        // The tracker's private cache is read by reflection and getCachedValue is called
        // reflectively, and the detector it chose must be the Android one.
        Object cache = field(tracker, "cache");
        Object chosen = cache.getClass().getMethod("getCachedValue").invoke(cache);
        // A null value maps to null, so an empty cache fails with a clear message instead of a
        // NullPointerException.
        assertEquals("AndroidFaceDetector", chosen == null ? null : chosen.getClass().getSimpleName());
    }

    @Test
    public void locationIsReportedAfterLogin() throws Exception {
        // The permission, an enabled network provider and a simulated location are all in place
        // before sign-in, so the position the server records must contain latitude 37.5.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(37.5);
        here.setLongitude(127.0);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        signedInMain();
        assertTrue(String.valueOf(server.position(userId)), String.valueOf(server.position(userId)).contains("37.5"));
    }

    /** Asked as LocationHelper.updateLocation asks at login; the server can't tell its update from earlier tests' late ones. */
    @Test
    public void theLocationKeptFromAnEarlierFixIsGivenWhenNoProviderIsOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Records which providers are on now, so the finally block can turn back on exactly those.
        List<String> enabled = locations.getProviders(true);
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
        try {
            // With every provider off, only the location kept in preferences can answer.
            for (String provider : enabled) shadowOf(locations).setProviderEnabled(provider, false);
            prefs.edit().putString("KEY_LAST_KNOWN_LOCATION", "{\"latitude\":48.5,\"longitude\":2.25}").apply();
            // blockingFirst waits for the first value, which must be the stored latitude 48.5
            // exactly.
            assertEquals(48.5, LocationProvider.create(app).getLocationObservable().blockingFirst().getLatitude(), 0);
        } finally { // the app keeps its first context for later tests
            for (String provider : enabled) shadowOf(locations).setProviderEnabled(provider, true);
            prefs.edit().remove("KEY_LAST_KNOWN_LOCATION").apply();
        }
    }

    @Test
    public void aLocationRequestLeftBeforeAFixStopsListening() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Subscribing and disposing at once, before any location arrives, must leave no update
        // listener registered.
        LocationProvider.create(RuntimeEnvironment.getApplication()).getLocationObservable().subscribe().dispose();
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }
}
