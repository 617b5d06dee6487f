/*
 * Robolectric tests that drive the app's messaging screens against a test server and scripted peer
 * users. They rely on the server, peer, me, threadId and view helpers inherited from
 * FriendJobsBase. Each test sets up the app, acts through its views and dialogs, then polls with
 * bounded settle loops. It checks the result three ways: through the peer's pushes, the server's
 * recorded calls, or what the screens show. Helpers at the end find rows, photos and toasts, and
 * provide a fake media store that records inserts. Static state such as ChatFragment.currentState,
 * the GcmNotifier singleton, Fresco and the stored chat list outlives a test, so tests reset or
 * stop it where it matters.
 */
package com.torsano.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dramezo.api.dto.AttractedFriendRequest;
import com.dramezo.api.dto.AwsTemporaryToken;
import com.dramezo.api.dto.FileInfo;
import com.dramezo.api.dto.ImageMessageSendRequest;
import com.dramezo.api.dto.S3UploadInfo;
import com.dramezo.api.dto.TextMessageSendRequest;
import com.dramezo.api.service.FriendService;
import com.dramezo.api.service.ThirdPartyService;
import com.dramezo.api.service.MessagingService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.fasterxml.jackson.databind.JsonNode;
import com.torsano.ApiManager;
import com.torsano.ChatFragment;
import com.torsano.ChatState;
import com.torsano.ImageFullScreenActivity;
import com.torsano.MainActivity;
import com.torsano.ProgramStartTest;
import com.torsano.android.R;
import com.torsano.gcm.GcmNotifier;
import com.torsano.model.ChatThreadInfo;
import com.torsano.model.Message;
import com.torsano.ui.history.HistoryFragment;
import com.torsano.util.database.ChatListDatabase;
import com.torsano.util.s3.S3Uploader;
import com.torsano.widget.AppDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs (conversation list, chat room, chat photos, match history) between two users. */
public class MessageJobsTest extends FriendJobsBase {
    @Test
    public void textMessagesBothWaysAreShownAndAcked() throws Exception {
        MainActivity main = mainWithFriend();
        Activity room = openRoomFromList(main);
        assertTrue(shownMessages(room).contains("hello from peer"));
        // awaitPush waits up to the given milliseconds for a named push on the peer's side; the
        // null check at the blocked-user test depends on it returning null when nothing arrives.
        JsonNode acked = peer.awaitPush("messageAcked", 5000);
        assertNotNull("my room acks the peer's message", acked);

        ((EditText) room.findViewById(R.id.inputMessage)).setText("hi back");
        click(room.findViewById(R.id.sendMessageButton));
        JsonNode received = peer.awaitPush("messageReceived", 5000);
        // Jackson's path() yields a missing node instead of null, so a push of another shape fails
        // this equality rather than throwing.
        assertEquals("hi back", received.path("messageInfo").path("messageContent").asText());
    }

    @Test
    public void conversationListShowsAConversationWithoutMessagesByItsDate() throws Exception {
        String fb = signUpWithFriend(); // the peer said "hello from peer"
        try (ScriptedUser quiet = ScriptedUser.signUp(server.baseUrl(), "q" + fb, "quiet" + fb)) {
            // a second friend, with whom nothing has been written yet
            quiet.service(FriendService.class).requestFriendByUserAttractionHistory(new AttractedFriendRequest(me, false));
            ApiManager.createApiProxy(FriendService.class).acceptFriend(quiet.userId(), true);
            // the rows stored by earlier tests, whose servers numbered threads from 1 too, would carry their messages over
            ChatListDatabase stored = ChatListDatabase.getInstance(ApiManager.getAppContext());
            // Deleting every stored thread id empties the local chat list before launch, so the
            // list is built only from what this test's server returns.
            for (ChatThreadInfo row : stored.getChatList()) stored.deleteByThreadId(row.getThreadId());
            MainActivity main = launchMain(fb);

            // The first ListView found under the view pager is taken as the conversation list.
            android.widget.ListView rooms = find(main.findViewById(R.id.viewpager), android.widget.ListView.class);
            // Up to 10 settles, stopping as soon as both conversations are listed.
            for (int i = 0; i < 10 && conversations(rooms).size() < 2; i++) settle();
            List<ChatThreadInfo> listed = conversations(rooms);
            assertEquals(2, listed.size());
            // The list order is not assumed here; the empty conversation is picked by friend id
            // and the other is whichever entry remains, compared by reference.
            ChatThreadInfo empty = listed.get(0).getFriendId().equals(quiet.userId()) ? listed.get(0) : listed.get(1);
            ChatThreadInfo hello = listed.get(0) == empty ? listed.get(1) : listed.get(0);
            assertEquals(quiet.userId(), empty.getFriendId());
            assertEquals(peer.userId(), hello.getFriendId());
            assertEquals("hello from peer", hello.getLastMessage());
            // newest first; the empty one by its thread's creation, which came after the peer's message
            assertTrue(!empty.getLastMessageDate().before(hello.getLastMessageDate()));
            // Equal dates pass, since before() is false for them; only a top entry older than the
            // second fails.
            assertTrue(!listed.get(0).getLastMessageDate().before(listed.get(1).getLastMessageDate()));
        }
    }

    /** The conversations the list holds, top first. */
    private static List<ChatThreadInfo> conversations(android.widget.ListView rooms) {
        // Only ChatThreadInfo items are collected; an item of any other type at a position is
        // skipped, and list order is kept.
        List<ChatThreadInfo> list = new ArrayList<>();
        for (int i = 0; i < rooms.getCount(); i++) {
            if (rooms.getItemAtPosition(i) instanceof ChatThreadInfo) list.add((ChatThreadInfo) rooms.getItemAtPosition(i));
        }
        return list;
    }

    @Test
    public void aMessageThatComesOverTheSocketIsNotifiedWithItsSound() throws Exception {
        // As in PushJobsTest: Fresco decodes the notification icon on the heap, and the notifier uses
        // this test's application, not the JVM's first.
        Context app = RuntimeEnvironment.getApplication();
        // Shutting Fresco down first lets it be initialized again with this test's application.
        Fresco.shutDown();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                .setDownsampleEnabled(true).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
        // The notifier singleton keeps its own private context; replacing it by reflection makes
        // notifications go to the manager that this test inspects.
        java.lang.reflect.Field context = GcmNotifier.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(GcmNotifier.getInstance(), app);
        mainWithFriend();
        // the server asks for sound with every message it pushes
        peer.service(MessagingService.class).sendTextMessage(new TextMessageSendRequest(threadId, "uid-ring", "are you there", false));
        Notification[] shown = new Notification[1];
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each round rescans all posted notifications. String.valueOf turns a missing EXTRA_TEXT
        // into the string "null" instead of throwing.
        ProgramStartTest.settleUntil(() -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if ("are you there".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) shown[0] = n;
            }
            return shown[0] != null;
        });
        assertNotNull("no notification", shown[0]);
        // Masking keeps only the sound bit. For example, defaults of DEFAULT_ALL (all bits set)
        // gives DEFAULT_SOUND and passes; defaults of DEFAULT_VIBRATE alone gives 0 and fails.
        assertEquals(Notification.DEFAULT_SOUND, shown[0].defaults & Notification.DEFAULT_SOUND);
    }

    @Test
    public void aBlockedUsersRoomRefusesMyMessage() throws Exception {
        MainActivity main = mainWithFriend();
        Activity room = openRoomFromList(main);
        // The block happens after the room is already open, so the room's send path meets the
        // block and not the list.
        peer.service(com.dramezo.api.service.BlockingService.class).blockFriend(me);

        ((EditText) room.findViewById(R.id.inputMessage)).setText("are you there?");
        click(room.findViewById(R.id.sendMessageButton));
        // Passes only if no messageReceived push arrives within 3000 ms.
        assertNull(peer.awaitPush("messageReceived", 3000));
    }

    /** A gallery photo goes to the file store and reaches the peer's room as an image message. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo is resized through real bitmaps
    public void aPhotoSentInTheRoomReachesThePeerThroughTheFileStore() throws Exception {
        // Robolectric grants the permission to the application, so permission checks for it
        // succeed without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = mainWithFriend();
        Activity room = openRoomFromList(main);
        click(room.findViewById(R.id.attach_photo_button));
        // The attach button starts an activity for result; the test takes that pending intent
        // instead of a real gallery.
        Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick request with a file URI of a freshly written 64x48 JPEG, as a gallery
        // would.
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("mine.jpg"))));

        // A longer wait than for text, since the photo must be uploaded before the message is
        // sent.
        JsonNode received = peer.awaitPush("messageReceived", 20000);
        assertNotNull("the peer's room gets the photo", received);
        String url = received.path("messageInfo").path("mediaInfo").path("url").asText();
        // The URL must point at the test server's /s3/ path; it is printed if it does not.
        assertTrue(url, url.startsWith(server.baseUrl() + "/s3/"));
        try (InputStream in = new URL(url).openStream()) {
            // The bytes 0xFF 0xD8 are the JPEG start-of-image marker, so the stored object begins
            // as a JPEG.
            assertEquals("a JPEG in the file store", 0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        Message sent = null;
        // Up to 40 settles until the room's first image message reaches SENT; it is re-read each
        // round because the list may be rebuilt, and get(0) throws if no image message is listed
        // yet.
        for (int i = 0; i < 40 && (sent == null || sent.getState() != Message.MessageState.SENT); i++) {
            settle();
            sent = imageMessages(room).get(0);
        }
        assertEquals(Message.MessageState.SENT, sent.getState());
    }

    /** The peer's photos in my room: one saved and reported from its long-press menu; one viewed full screen, saved, shared
     *  and reported; another deleted. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aChatPhotoViewedSavedSharedReportedAndDeleted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Mounted external storage is reported so the save path finds storage available.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // As on a device, the public Pictures folder lies in the external storage root (Robolectric keeps them apart).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // Robolectric's media store refuses a file path (_data) as apps targeting R+ are refused; this app targets 28.
        List<android.content.ContentValues> gallery = new ArrayList<>();
        // Inserts the app makes to the "media" authority reach this provider and are appended to
        // gallery, which the assertions below read.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new MediaStoreOfALegacyApp(gallery));
        MainActivity main = mainWithFriend();
        // All three photos are sent before the room opens, so the room loads them together; photo
        // 2 below is the third in list order.
        peerSendsPhoto("one");
        peerSendsPhoto("two");
        peerSendsPhoto("three");
        Activity room = openRoomFromList(main);
        assertEquals(3, imageMessages(room).size());
        photoMenu(room, 2, 0); // the room's long-press menu: Save (full-size image), then Report
        waitForToast(room.getString(R.string.image_save_complete));
        // The first insert's _data path names the saved file; a non-empty length shows bytes were
        // written.
        assertTrue(gallery.toString(), new File(gallery.get(0).getAsString("_data")).length() > 0);
        photoMenu(room, 2, 2);
        ((AppDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Up to 40 settles until the server has recorded a reportMessage call.
        for (int i = 0; i < 40 && server.recorded("reportMessage").isEmpty(); i++) settle();
        JsonNode file = server.recorded("reportMessage").get(0).path("params").path(0).path("fileInfo");
        // An ETag header value is quoted, so the md5Hash is wrapped in quotes before comparing; a
        // hash abc must match the header "abc" of the object at bucket/object on the server.
        assertEquals("the reported photo's hash goes with it", "\"" + file.path("md5Hash").asText() + "\"", new URL(server.baseUrl()
                + "/s3/" + file.path("bucketName").asText() + "/" + file.path("objectName").asText()).openConnection().getHeaderField("ETag"));
        waitForToast(room.getString(R.string.image_report_complete));
        assertEquals("the reported photo left my room", 2, imageMessages(room).size());

        // The viewer's counter reads position over total, so the first of the two remaining photos
        // shows 1/2.
        Activity viewer = openPhoto(room, 0);
        assertTrue(texts(viewer).toString(), texts(viewer).contains("1/2"));
        click(viewer.findViewById(R.id.save_button));
        waitForToast(viewer.getString(R.string.image_save_complete));
        // The second save is the gallery's second insert, index 1.
        assertTrue(gallery.toString(), new File(gallery.get(1).getAsString("_data")).length() > 0);
        click(viewer.findViewById(R.id.share_button));
        Intent share = null;
        // Up to 10 settles until the viewer has started an activity, expected to be the share
        // intent carrying a stream.
        for (int i = 0; i < 10 && share == null; i++) { settle(); share = shadowOf(viewer).getNextStartedActivity(); }
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        click(viewer.findViewById(R.id.report_image_view));
        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The viewer finishes itself after a confirmed report; the loop waits for that, up to 10
        // settles.
        for (int i = 0; i < 10 && !viewer.isFinishing(); i++) settle();
        assertEquals(2, server.recorded("reportMessage").size());
        // Only once the viewer's result reaches the room does the room drop the reported photo,
        // going from 2 to 1.
        returnResult(room, viewer);
        assertEquals("the reported photo left my room", 1, imageMessages(room).size());

        Activity second = openPhoto(room, 0);
        click(second.findViewById(R.id.delete_button));
        // The delete confirmation must contain the assure_messagedelete text; the dialog's texts
        // are joined with spaces before searching.
        assertTrue(texts(dialog()).toString(), String.join(" ", texts(dialog())).contains(second.getString(R.string.assure_messagedelete)));
        click(((AppDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        returnResult(room, second);
        assertEquals(0, imageMessages(room).size());
        // My first blocking entry must name the peer, set by the earlier reports.
        assertEquals("reporting blocked the sender", peerName(), ApiManager.createApiProxy(
                com.dramezo.api.service.BlockingService.class).listBlockings()[0].getBlockedUserSimpleName());
    }

    /** The person met in a match is listed in history; their profile card and a chat with them (one gem) open; report, delete. */
    @Test
    public void matchHistoryListsThePeopleMetAndOpensAChat() throws Exception {
        ApiManager.setOnboardingCounter(3);
        MainActivity main = mainWithFriend();
        // Starting from 10 gems makes the single gem spent for the chat visible as 10 becoming 9.
        server.setGems(me, 10);
        // A null previous peer makes meet press Start itself.
        MatchJobsBase.Peer first = meet(main, null);
        // the first stranger leaves; the app searches again (START, then FINDING) or goes home and waits on Start
        first.user.service(com.dramezo.api.service.MatchService.class).abortMatch(
                new com.dramezo.api.dto.MatchAbortionRequest(first.matchId(), false));
        first.send("BYE");
        // Waits up to 15000 ms for either outcome: searching again, or idle with the mirror
        // fragment shown.
        first.pumpUntil(() -> ChatFragment.currentState == ChatState.FINDING
                || ChatFragment.currentState.getIdle() && MatchJobsBase.child(main) instanceof com.torsano.ui.match.ChatMirrorFragment, 15000);
        // Start is pressed only when the app went home instead of searching again.
        if (ChatFragment.currentState != ChatState.FINDING) MatchJobsBase.pressStart(main);
        // Passing the first peer skips pressing Start, since the app is already searching.
        MatchJobsBase.Peer second = meet(main, first);

        ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        RecyclerView list = (RecyclerView) MatchJobsBase.bound(history(main), "recyclerView");
        // More than two items means both people are listed; rows 1 and 2 are checked, with the
        // later meeting at row 1.
        ProgramStartTest.settleUntil(() -> list.getAdapter().getItemCount() > 2);
        assertTrue(rowTexts(list, 1).contains(second.user.login.getUserProfile().getSimpleName()));
        assertTrue(rowTexts(list, 2).contains(first.user.login.getUserProfile().getSimpleName()));
        click(((com.torsano.ui.history.HistoryAdapter.ItemViewHolder) row(list, 1)).getBinding().profileImage);
        // follow(main) gives the activity started from main, here the profile popup.
        Activity card = follow(main); // the person's profile card
        assertEquals(com.torsano.ui.friend.ProfilePopupActivity.class, card.getClass());
        assertTrue(texts(card).toString(), texts(card).contains(second.user.login.getUserProfile().getSimpleName()));
        card.finish();

        click(row(list, 1).itemView.findViewById(R.id.message_button));
        Activity room = follow(main);
        AppDialog cost = (AppDialog) ShadowDialog.getLatestDialog();
        cost.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // spend a gem
        // Up to 40 settles until the server's gem count leaves 10.
        for (int i = 0; i < 40 && server.gems(me) == 10; i++) settle();
        assertEquals(9, server.gems(me));
        // The second stranger sees my request, not an accepted friendship, which is why the photo
        // attach below is refused.
        assertEquals("REQUESTED_BY_PEER", second.user.service(FriendService.class).getFriendInfo(me).getState());
        click(room.findViewById(R.id.attach_photo_button)); // Error path: photos go to accepted friends only
        waitForToast(room.getString(R.string.error_sendimage_on_nonfriend));

        click(row(list, 1).itemView.findViewById(R.id.more_button)); // report
        ((android.widget.ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                android.widget.ListView.class)).performItemClick(null, 0, 0);
        settle();
        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 40 && server.recorded("reportUser").isEmpty(); i++) settle();
        assertTrue(server.recorded("reportUser").toString(), server.recorded("reportUser").toString().contains("TIME_MACHINE"));
        // After the report the history drops from three items to two.
        for (int i = 0; i < 40 && list.getAdapter().getItemCount() > 2; i++) settle();
        assertEquals("one person left", 2, list.getAdapter().getItemCount());

        click(row(list, 1).itemView.findViewById(R.id.more_button)); // delete
        ((android.widget.ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                android.widget.ListView.class)).performItemClick(null, 1, 1);
        settle();
        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 40 && list.getAdapter().getItemCount() > 1; i++) settle();
        // At most one item may remain after the delete.
        assertTrue("no one left", list.getAdapter().getItemCount() <= 1);
        // leave the match screen stopped (a match or search of this test must not run on into the next)
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        MatchJobsBase.bound(MatchJobsBase.child(main), "chatCloseButton").performClick();
        // Waits up to 5000 ms for START before the scripted users are closed.
        second.pumpUntil(() -> ChatFragment.currentState == ChatState.START, 5000);
        first.user.close();
        second.user.close();
    }

    // ---- helpers of these jobs ----

    /** The device's media store as an app targeting API 28 sees it: it takes a file path; it keeps what was inserted. */
    static final class MediaStoreOfALegacyApp extends android.content.ContentProvider {
        /**
         * The same list the test holds, so every insert is visible to the assertions.
         */
        final List<android.content.ContentValues> inserted;

        MediaStoreOfALegacyApp(List<android.content.ContentValues> inserted) {
            this.inserted = inserted;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            inserted.add(values);
            // Returns the URI with the 1-based insert count appended; for example, the second
            // insert gives .../2.
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
        }

        /**
         * Every other operation does nothing: query and getType return null, and delete and update
         * report 0 rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** Presses Start (or, after one, Next has been pressed) and connects with a new stranger, both accepting. */
    private MatchJobsBase.Peer meet(MainActivity main, MatchJobsBase.Peer before) throws Exception {
        // Only the first meeting presses Start; later ones rely on the app searching again.
        if (before == null) MatchJobsBase.pressStart(main);
        // A new scripted stranger joins random matching so the app can be paired with it.
        MatchJobsBase.Peer p = new MatchJobsBase.Peer(server.baseUrl()).matchRandom(null);
        // WAITING is the state in which both sides must accept; the app then accepts before the
        // peer does.
        p.pumpUntil(() -> ChatFragment.currentState == ChatState.WAITING, 15000);
        assertEquals(ChatState.WAITING, ChatFragment.currentState);
        MatchJobsBase.accept(main);
        p.acceptMatch();
        // Done only when the app is in CHAT and the peer's ICE connection is CONNECTED, within
        // 15000 ms.
        p.pumpUntil(() -> ChatFragment.currentState == ChatState.CHAT && p.ice == org.webrtc.PeerConnection.IceConnectionState.CONNECTED, 15000);
        assertEquals(ChatState.CHAT, ChatFragment.currentState);
        return p;
    }

    private static HistoryFragment history(MainActivity main) {
        // Returns the first HistoryFragment among main's fragments and fails the test if none is
        // attached.
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof HistoryFragment) return (HistoryFragment) f;
        }
        throw new AssertionError("no HistoryFragment");
    }

    private static List<String> rowTexts(RecyclerView list, int position) {
        return com.torsano.ProgramStartTest.shownTexts(row(list, position).itemView);
    }

    /** The row at a position of a list, laid out on a phone-sized area first (pages off screen are not laid out here). */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Pages off screen have no layout, so the list is measured and laid out at 1080x1920
        // first. findViewHolderForAdapterPosition returns null for a position with no bound row,
        // which fails the assertion.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder;
    }

    /** A small JPEG photo in the app's cache directory. */
    static File photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 64x48 bitmap compressed at JPEG quality 90 gives a small valid JPEG.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The peer sends a photo as its app does: upload with its S3 credentials (the app's S3Uploader), then sendImageMessage. */
    private void peerSendsPhoto(String name) throws Exception {
        // The peer's upload info supplies temporary credentials, a bucket and an object prefix.
        // The object name is prefix + name + ".jpg", so "one" becomes prefix + "one.jpg".
        S3UploadInfo info = peer.service(ThirdPartyService.class).getS3UploadInfo();
        AwsTemporaryToken token = info.getAwsTemporaryToken();
        String object = info.getObjectPrefix() + name + ".jpg";
        new S3Uploader(token.getAccessKeyId(), token.getSecretAccessKey(), token.getSessionToken())
                .upload(info.getBucketName(), object, photo(name + ".jpg"), "image/jpeg");
        // The message refers to the uploaded object by bucket and name and gives the 64x48 size;
        // each photo gets its own "uid-" + name.
        peer.service(MessagingService.class).sendImageMessage(new ImageMessageSendRequest(threadId, "uid-" + name,
                new FileInfo(info.getBucketName(), object, null), 64, 48));
    }

    /** The image messages of the room's list, in order. */
    static List<Message> imageMessages(Activity room) throws Exception {
        RecyclerView list = room.findViewById(R.id.chatListView);
        Object adapter = list.getAdapter();
        // getItem is looked up on the adapter's runtime class and made accessible, since the
        // field's static type does not expose it.
        java.lang.reflect.Method getItem = adapter.getClass().getMethod("getItem", int.class);
        getItem.setAccessible(true);
        List<Message> images = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            Object item = getItem.invoke(adapter, i);
            // Only MEDIA_IMAGE messages are kept, in adapter order; text and other items are
            // skipped.
            if (item instanceof Message && ((Message) item).getType() == Message.MessageType.MEDIA_IMAGE) images.add((Message) item);
        }
        return images;
    }

    /** Taps the n-th photo of the room and starts the full-screen viewer it asks for. */
    private static Activity openPhoto(Activity room, int n) throws Exception {
        click(photoView(room, n));
        // Robolectric does not start the viewer itself, so the requested intent is checked and
        // built into a viewer activity here.
        Intent view = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(ImageFullScreenActivity.class.getName(), view.getComponent().getClassName());
        Activity viewer = Robolectric.buildActivity(ImageFullScreenActivity.class, view).setup().get();
        settle();
        return viewer;
    }

    /** The image view of the room's n-th photo. */
    private static View photoView(Activity room, int n) throws Exception {
        RecyclerView list = room.findViewById(R.id.chatListView);
        java.lang.reflect.Method getItem = list.getAdapter().getClass().getMethod("getItem", int.class);
        getItem.setAccessible(true);
        Message photo = imageMessages(room).get(n);
        int i = 0;
        while (getItem.invoke(list.getAdapter(), i) != photo) i++;
        return row(list, i).itemView.findViewById(R.id.image);
    }

    /** Long-presses the n-th photo of the room and picks an item of its menu (0 save, 1 delete, 2 report). */
    private static void photoMenu(Activity room, int n, int item) throws Exception {
        photoView(room, n).performLongClick();
        settle();
        // The menu item index is passed as both the position and the id.
        find(dialog().getWindow().getDecorView(), android.widget.ListView.class).performItemClick(null, item, item);
        settle();
    }

    /** Hands the viewer's result back to the room, as the system does when it finishes. */
    private static void returnResult(Activity room, Activity viewer) throws Exception {
        assertTrue(viewer.isFinishing());
        // receiveResult matches the pending request by its intent, so an intent naming the same
        // component pairs the viewer's code and data with the room's request.
        Intent request = new Intent(room, ImageFullScreenActivity.class);
        shadowOf(room).receiveResult(request, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        // Three settles let the room handle the result and update its list.
        for (int i = 0; i < 3; i++) settle();
    }

    /** Waits until a toast with the text has been shown (the app's toasts carry their own layout). */
    private static void waitForToast(String text) throws Exception {
        // Up to 10 settles for the toast, then a final check that prints every toast text seen.
        for (int i = 0; i < 10 && !toastTexts().contains(text); i++) settle();
        assertTrue(toastTexts().toString(), toastTexts().contains(text));
    }

    private static List<String> toastTexts() {
        List<String> texts = new ArrayList<>();
        for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // The toasts use their own layout, so their texts are read from each toast's view and
            // not from a message field.
            texts.addAll(com.torsano.ProgramStartTest.shownTexts(toast.getView()));
        }
        return texts;
    }
}
