/*
 * Processes pushed JSON payloads for chat messages and video calls. A single shared instance holds
 * the app context, the PREFS_SETTING preferences, the video call events already posted and the
 * pending login subscriptions. handleMessage routes each payload by its type field to one of four
 * handlers; each handler parses the payload as a GCM DTO or as a broker event according to its
 * fromGcm flag, which handleMessage always sets to false. Received messages are checked against
 * MessageDatabase, posted on the EventBus, counted and notified. Video calls notify an open chat,
 * launch the call screen through PassingDummyActivity, or log in first and then launch.
 */
package com.torsano.gcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;

import com.dramezo.api.dto.MessageInfo;
import com.dramezo.api.dto.SimpleFriendInfo;
import com.dramezo.api.dto.VideoCallInfo;
import com.dramezo.api.event.broker.MessageAckedEvent;
import com.dramezo.api.event.broker.MessageReceivedEvent;
import com.dramezo.api.event.broker.VideoCallCanceledEvent;
import com.dramezo.api.event.broker.VideoCallCreatedEvent;
import com.dramezo.api.event.gcm.GcmTextMessage;
import com.dramezo.api.event.gcm.GcmVideoCall;
import com.dramezo.api.event.gcm.GcmVideoCallCancel;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsano.ApiManager;
import com.torsano.ChatFragment;
import com.torsano.ChatState;
import com.torsano.PassingDummyActivity;
import com.torsano.VideoChatFragment;
import com.torsano.android.R;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.event.NewFriendMessageEvent;
import com.torsano.event.TimedEvent;
import com.torsano.event.VideoCallEvent;
import com.torsano.event.VisibilityEvent;
import com.torsano.login.LoginController;
import com.torsano.login.LoginManager2;
import com.torsano.login.LoginType;
import com.torsano.model.ChatThreadInfo;
import com.torsano.model.FriendEntry;
import com.torsano.model.Message;
import com.torsano.util.BadgeManager;
import com.torsano.util.LocationFormatter;
import com.torsano.util.Logger;
import com.torsano.util.ProcessUtils;
import com.torsano.util.database.ChatListDatabase;
import com.torsano.util.database.FriendDatabase;
import com.torsano.util.database.MessageDatabase;
import com.torsano.util.jsonrpc.JsonUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.HashSet;

public class GcmMessageHandler {

    private final String tag = GcmMessageHandler.class.getSimpleName();
    private Context context;
    /**
     * Holds video call events already posted while a chat is open; entries are only ever added, so
     * an event equal to one in the set is not posted again.
     */
    private HashSet<VideoCallEvent> pendingVideoCalls = new HashSet<VideoCallEvent>();

    private SharedPreferences prefs;

    /**
     * Holds the login subscriptions started for incoming calls when no login response is present.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Lazy holder: the instance is built on the first getInstance call, and JVM class
     * initialization guarantees it is created once, even across threads. The lint suppression
     * covers the static reference, which ends up holding a Context.
     */
    private static class Holder {
        @SuppressLint("StaticFieldLeak")
        private static final GcmMessageHandler instance = new GcmMessageHandler();
    }

    public static GcmMessageHandler getInstance() {
        return Holder.instance;
    }

    /**
     * Reads the context from ApiManager.getAppContext() once; every handler reuses it, and it also
     * opens the PREFS_SETTING file.
     */
    private GcmMessageHandler() {
        context = ApiManager.getAppContext();
        prefs = context.getSharedPreferences("PREFS_SETTING", Context.MODE_PRIVATE);
    }

    /**
     * Builds a fresh ObjectMapper that ignores unknown properties, used only to read the type
     * field; the handlers then parse the full payload again with JsonUtil. Types other than the
     * four listed are ignored, and unparsable JSON is printed and dropped.
     */
    public void handleMessage(String payload){
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        try {
            JsonNode jsonNode = mapper.readValue(payload, JsonNode.class);
            String type = jsonNode.get("type").asText();

            Logger.logDebug(tag, "type : " + type + ", ON MESSAGE : " + payload);

            if ("messageAcked".equals(type)) {

                handleMessageAcked(payload, false);

            } else if ("messageReceived".equals(type)) {

                handleMessageReceived(payload, false);

            } else if ("videoCallCreated".equals(type)) {

                handleVideoCallCreated(payload, false);

            } else if ("videoCallCanceled".equals(type)) {

                handleVideoCallCanceled(payload, false);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while ApiManager reports a pending request, and then posts a TimedEvent with the
     * thread id and the last acknowledged sequence number. With fromGcm false the payload is
     * parsed as a MessageAckedEvent.
     */
    void handleMessageAcked(String payload, boolean fromGcm) {
        try {
            if(ApiManager.hasPendingRequest()){
                MessageAckedEvent messageAckedEvent = fromGcm ? null : JsonUtil.fromJson(payload, MessageAckedEvent.class);
                EventBus.getDefault().post(new TimedEvent(messageAckedEvent.getMessageThreadId(), messageAckedEvent.getLastAckedSeqNo()));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Common holder for the fields of the GCM and broker forms of a received message, so
     * handleMessageReceived reads them the same way whichever form arrived.
     */
    static private class ReceivedMessage {
        private final String threadId;
        private final MessageInfo messageInfo;
        private final boolean serverFetchNeeded;
        private final boolean notiBarOn;
        private final boolean vibrateOn;
        private final boolean soundOn;
        private final SimpleFriendInfo friendInfo;
        private final String attributionData;

        ReceivedMessage(GcmTextMessage e) {
            threadId = e.getMessageThreadId();
            messageInfo = e.getTextMessageInfo();
            serverFetchNeeded = e.isServerFetchNeeded();
            notiBarOn = e.isNotiBarOn();
            vibrateOn = e.isVibrateOn();
            soundOn = e.isSoundOn();
            friendInfo = e.getFriendInfo();
            attributionData = e.getAttributionData();
        }

        ReceivedMessage(MessageReceivedEvent messageReceivedEvent) {
            threadId = messageReceivedEvent.getMessageThreadId();
            messageInfo = messageReceivedEvent.getMessageInfo();
            serverFetchNeeded = messageReceivedEvent.isServerFetchNeeded();
            notiBarOn = messageReceivedEvent.isNotiBarOn();
            vibrateOn = messageReceivedEvent.isVibrateOn();
            soundOn = messageReceivedEvent.isSoundOn();
            friendInfo = messageReceivedEvent.getFriendInfo();
            attributionData = messageReceivedEvent.getAttributionData();
        }

        public String getThreadId() {
            return threadId;
        }

        MessageInfo getMessageInfo() {
            return messageInfo;
        }

        boolean isServerFetchNeeded() {
            return serverFetchNeeded;
        }

        boolean isNotiBarOn() {
            return notiBarOn;
        }

        boolean isVibrateOn() {
            return vibrateOn;
        }

        boolean isSoundOn() {
            return soundOn;
        }

        SimpleFriendInfo getFriendInfo() {
            return friendInfo;
        }

        String getAttributionData() {
            return attributionData;
        }
    }

    /**
     * Parses the payload according to fromGcm, then skips any message whose thread id and sequence
     * number are already stored; a repeated delivery therefore only writes a log line.
     */
    void handleMessageReceived(String payload, boolean fromGcm) {
        try {
            ReceivedMessage receivedMessage;

            if (fromGcm) {
                GcmTextMessage gcmTextMessage = JsonUtil.fromJson(payload, GcmTextMessage.class);
                receivedMessage = new ReceivedMessage(gcmTextMessage);
            } else {
                MessageReceivedEvent messageReceivedEvent = JsonUtil.fromJson(payload, MessageReceivedEvent.class);
                receivedMessage = new ReceivedMessage(messageReceivedEvent);
            }

            MessageDatabase messageDatabase = MessageDatabase.getInstance(context);

            boolean exists = messageDatabase.exists(receivedMessage.getThreadId(), receivedMessage.getMessageInfo().getMessageSeqNo());
            if (exists) {

                Logger.logDebug(tag, "The message has been already handled : " + receivedMessage.getThreadId() + " / " + receivedMessage.getMessageInfo().getMessageSeqNo());

            } else {

                // A server fetch is requested only when no request is pending and the payload asks
                // for one.
                boolean wsOpened = !ApiManager.hasPendingRequest();
                boolean serverFetchNeeded = wsOpened && receivedMessage.isServerFetchNeeded();

                // The local id starts at -1L, the same value that is treated as failure from
                // resolveLocalId below.
                Message message = new Message(-1L, receivedMessage.getThreadId(), receivedMessage.getMessageInfo(), Message.MessageState.RECEIVED, serverFetchNeeded);

                // In a thread that already has messages, a local id must be resolved; if it comes
                // back as -1L, the message is neither posted nor notified.
                if (messageDatabase.hasMessagesInThread(receivedMessage.getThreadId())) {
                    long localId = message.resolveLocalId(context);

                    if (localId != -1L) {

                        message.setLocalId(localId);

                    } else {

                        return;
                    }
                }

                EventBus.getDefault().post(message);

                // Notification and badge work is skipped for any thread that
                // ApiManager.isPendingRequestId reports.
                if (!ApiManager.isPendingRequestId(receivedMessage.getThreadId())) {
                    String notiMessage;
                    // Empty content is shown as the received-image text; otherwise the translation
                    // is preferred over the original text.
                    if ("".equals(message.getContent())) {
                        notiMessage = context.getString(R.string.received_image);
                    } else {
                        String messageContent = message.hasTranslation() ?
                                message.getTranslatedText() : message.getContent();
                        notiMessage = Message.localizeCallTextWithIcon(context, messageContent);
                    }
                    GcmNotifier notifier = GcmNotifier.getInstance();
                    if(!ApiManager.isPendingRequestId(receivedMessage.getThreadId())){
                        ChatThreadInfo chatThreadInfo = ChatListDatabase.getInstance(context).getByThreadId(message.getText());
                        // The badge is raised unless the chat list entry found already has a last
                        // sequence number at or past this message. For example, stored 12 and
                        // incoming 12 adds nothing, while incoming 13 adds one.
                        if(!(chatThreadInfo != null && chatThreadInfo.getLastMessageSeqNo() >= message.getSeqNo())){
                            BadgeManager.increaseCount("PREFS_BADGE_COUNT_MESSAGES", 1);
                        }

                        // The chat notification, the friend message display and the friend's
                        // thread id update all happen only when the payload asks for the
                        // notification bar and GCM notifications are enabled.
                        if(receivedMessage.isNotiBarOn() && notifier.isGcmEnabled()){
                            notifier.showChatNotification(receivedMessage.getThreadId(), receivedMessage.getFriendInfo().getSimpleName(), receivedMessage.getFriendInfo().getSmallProfileImageUrl(), toLocation(receivedMessage.getFriendInfo().getLocation()),
                                    receivedMessage.getFriendInfo().getGender(), message.getTitle(), notiMessage, receivedMessage.isVibrateOn(), receivedMessage.isSoundOn(), receivedMessage.getAttributionData(), "message");

                            notifier.showFriendMessage(receivedMessage.getFriendInfo().getSimpleName(), receivedMessage.getFriendInfo().getSmallProfileImageUrl(), toLocation(receivedMessage.getFriendInfo().getLocation()), receivedMessage.getFriendInfo().getGender(), receivedMessage.getThreadId(), receivedMessage.getFriendInfo().getSimpleName(), message.getTitle(), notiMessage, true, receivedMessage.getAttributionData(), "message");

                            FriendDatabase.getInstance(context).updateMessageThreadId(receivedMessage.getFriendInfo().getFriendId(), receivedMessage.getThreadId());
                        }
                    }
                }

                // A sender missing from FriendDatabase while the app is running triggers a
                // NewFriendMessageEvent.
                if (FriendDatabase.getInstance(context).getFriendById(receivedMessage.getFriendInfo().getFriendId()) == null && ProcessUtils.isOwnAppRunning(context)) {

                    EventBus.getDefault().post(new NewFriendMessageEvent());

                }
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the payload according to fromGcm. The call proceeds only when the thread allows
     * notifications or a request is pending, and its sequence number is not already stored as a
     * message.
     */
    void handleVideoCallCreated(String payload, boolean fromGcm) {
        try {
            String messageThreadId;
            VideoCallInfo videoCallInfo;
            if (fromGcm) {
                GcmVideoCall gcmVideoCall = JsonUtil.fromJson(payload, GcmVideoCall.class);
                messageThreadId = gcmVideoCall.getMessageThreadId();
                videoCallInfo = gcmVideoCall.getVideoCallInfo();
            } else {
                VideoCallCreatedEvent videoCallCreatedEvent = JsonUtil.fromJson(payload, VideoCallCreatedEvent.class);
                messageThreadId = videoCallCreatedEvent.getMessageThreadId();
                videoCallInfo = videoCallCreatedEvent.getVideoCallInfo();
            }

            boolean notify = shouldNotify(messageThreadId);

            if ((notify || ApiManager.hasPendingRequest()) && !MessageDatabase.getInstance(context).exists(messageThreadId, videoCallInfo.getMessageSeqNo())) {

                if(ApiManager.getLoginResponse() != null){

                    // With a login response present, a message sync after the call is flagged
                    // before the chat state chooses a path.
                    prefs.edit().putBoolean("PREF_REQUEST_SYNC_MESSAGE_AFTER_VIDEOCALL", true).apply();
                    Logger.logDebug(tag, "Appis running");

                    // An open chat receives a VideoCallEvent instead of a new call screen, posted
                    // at most once per equal event; an existing call means this one is only
                    // logged.
                    if (ChatFragment.currentState == ChatState.CHAT) {

                        Logger.logDebug(tag, "chat state is Chat");

                        VideoCallEvent videoCallEvent = new VideoCallEvent(messageThreadId, videoCallInfo);

                        if (!pendingVideoCalls.contains(videoCallEvent)) {
                            pendingVideoCalls.add(videoCallEvent);
                            EventBus.getDefault().post(videoCallEvent);
                        }
                    } else if (VideoChatFragment.hasCurrentCall()) {
                        Logger.logDebug(tag, "video call already started");
                    } else {
                        Logger.logDebug(tag, "start video chat");
                        startVideoChat(context, messageThreadId, videoCallInfo);
                    }

                } else {

                    // Without a login response, stored credentials are needed; if the login type,
                    // its controller or its credentials are missing, the user is logged out and
                    // sent to the login screen.
                    LoginType loginType = LoginManager2.getLoginType();
                    LoginController loginController = loginType == null ? null : loginType.createLoginHandler(context);
                    Parcelable credentials = loginController == null ? null : loginController.getCredentials();

                    if(credentials == null){
                        LoginManager2.logoutAndShowLogin();
                    } else {

                        final String finalMessageThreadId = messageThreadId;
                        final VideoCallInfo finalVideoCallInfo = videoCallInfo;
                        // Logs in asynchronously and starts the call on the main scheduler after a
                        // success. A failed login is only logged, and no call screen opens. The
                        // subscription is kept in disposables.
                        final Disposable loginDisposable = loginController.login(credentials, false)
                                .observeOn(AppSchedulers.mainScheduler()).subscribe(loginResponse -> {
                                    Logger.logDebug(tag,"");
                                    ApiManager.updateLoginTime();
                                    startVideoChat(context, finalMessageThreadId, finalVideoCallInfo);
                                },error -> Logger.logDebug(tag,""));

                        disposables.add(loginDisposable);
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The notifier takes the full location type; a pushed friend carries only country, state and
     * city.
     */
    private static com.dramezo.api.dto.Location toLocation(com.dramezo.api.dto.SimpleLocation location) {
        // A null location stays null; the four fields that SimpleLocation lacks are passed as
        // null.
        return location == null ? null
                : new com.dramezo.api.dto.Location(location.getCountry(), location.getState(), location.getCity(), null, null, null, null);
    }

    /**
     * Parses the payload according to fromGcm. The cancel is ignored while a call is in the CHAT
     * state, when no call is registered, or when the registered call has a different thread id or
     * sequence number; the last two cases post VisibilityEvent(false).
     */
    void handleVideoCallCanceled(String payload, boolean fromGcm) {
        try {
            String messageThreadId;
            long messageSeqNo;
            boolean isCaller;

            if (fromGcm) {
                GcmVideoCallCancel cancel = JsonUtil.fromJson(payload, GcmVideoCallCancel.class);
                messageThreadId = cancel.getMessageThreadId();
                messageSeqNo = cancel.getMessageSeqNo();
                isCaller = cancel.isCaller();
            } else {
                VideoCallCanceledEvent canceled = JsonUtil.fromJson(payload, VideoCallCanceledEvent.class);
                messageThreadId = canceled.getMessageThreadId();
                messageSeqNo = canceled.getMessageSeqNo();
                isCaller = canceled.isCaller();
            }

            if (VideoChatFragment.currentChatState == ChatState.CHAT) {
                Logger.logDebug(tag, "GcmVideoCallCancel while video calling: " + messageThreadId);
                return;
            }

            if (VideoChatFragment.isNoCall()){
                Logger.logDebug(tag, "Broker already stopped video chat or only video call cancel due to notification off");
                EventBus.getDefault().post(new VisibilityEvent(false));
                return;
            }

            boolean isCurrent = VideoChatFragment.isCurrentCall(messageThreadId, messageSeqNo);
            if (!isCurrent) {
                Logger.logDebug(tag, "Cancel request from another video call");
                EventBus.getDefault().post(new VisibilityEvent(false));
                return;
            }

            // A cancel for the current call unregisters it and posts the app's own
            // VideoCallCanceledEvent, written with its full name because the broker DTO with the
            // same simple name is imported.
            VideoChatFragment.unregisterCall();
            EventBus.getDefault().post(new com.torsano.event.VideoCallCanceledEvent());

            // Only the callee gets a badge increment. When the friend is known by thread id, the
            // callee also gets a missed video call notification with vibration and sound on.
            if (!isCaller) {
                BadgeManager.increaseCount("PREFS_BADGE_COUNT_MESSAGES", 1);

                FriendEntry friendEntry = FriendDatabase.getInstance(context).getFriendByThreadId(messageThreadId);
                if (friendEntry != null) {
                    String friendName = friendEntry.getSimpleName();

                    GcmNotifier.getInstance().showChatNotification(messageThreadId, friendName, friendEntry.getThumbnailUrl(), friendEntry.getLocation(), friendEntry.getGender(), null, context.getString(R.string.missed_video_call), true, true, null, null);
                }
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the thread's notification setting from the chat list, defaulting to true when the
     * thread has no chat list entry.
     */
    private boolean shouldNotify(String threadId){
        boolean notify;

        ChatThreadInfo chatThreadInfo = ChatListDatabase.getInstance(context).getByThreadId(threadId);
        if(chatThreadInfo != null){
            notify = chatThreadInfo.isNotificationEnabled();
        } else {
            notify = true;
        }

        return notify;
    }

    /**
     * Registers the thread id and sequence number with VideoChatFragment before launching, so the
     * call counts as registered while the screen is still starting. The call info reaches
     * PassingDummyActivity as a JSON string, with launch source GCM. If serialization fails, the
     * exception is printed and no screen starts.
     */
    public static void startVideoChat(Context context, String threadId, VideoCallInfo videoCallInfo) {
        ObjectMapper objectMapper = new ObjectMapper();
        String resultVideoCallInfo;
        VideoChatFragment.registerCall(threadId, videoCallInfo.getMessageSeqNo());

        try {
            resultVideoCallInfo = objectMapper.writeValueAsString(videoCallInfo);
            PassingDummyActivity.setLaunchSource("GCM");
            PassingDummyActivity.start(context, threadId, false, true, resultVideoCallInfo);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
}
