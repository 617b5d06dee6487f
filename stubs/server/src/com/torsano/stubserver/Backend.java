/*
 * Stand-in replacement of the app's backend for local runs and tests: the in-memory state and the
 * JSON-RPC methods the app calls (accounts, matching, friends, messages, video calls, gems,
 * uploads). Not the real service; see StubServer for how it is started.
 */
package com.torsano.stubserver;

import com.fasterxml.jackson.databind.*;
import com.fasterxml.jackson.databind.node.*;

import java.io.*;
import java.nio.charset.*;
import java.security.*;
import java.time.*;
import java.util.*;
import java.util.zip.*;

/** All state lives here and every entry point is synchronized on this object. */
final class Backend implements StompBroker.Listener {

    static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String GEM = "ITEM_ID_GEM";
    private static final String EXC = "com.dramezo.api.exception.";
    private static final long START_GEMS = 20, DAILY_REWARD = 5;
    private static final String IMAGE_MARK = "<<\uD83D\uDDBC>>", CALL_MARK = "<<\u260E>> ";
    private static final Map<String, Integer> ACTION_COSTS = new LinkedHashMap<>();
    private static final Map<String, Long> GEM_PRODUCTS = new LinkedHashMap<>(); // Play SKU -> gems
    /** Friend video calls are free up to this many per interval; past that they cost gems. */
    private static final int FREE_CALLS = 1, FREE_CALL_HOURS = 24;

    static {
        ACTION_COSTS.put("MOJO_UP", 2);
        ACTION_COSTS.put("REQUEST_FRIEND", 1);
        ACTION_COSTS.put("REQUEST_VIDEOCALL", 2);
        GEM_PRODUCTS.put("gems_30", 30L);
        GEM_PRODUCTS.put("gems_100", 100L);
        GEM_PRODUCTS.put("gems_500", 500L);
    }

    // ---- model -------------------------------------------------------------------------------

    static final class User {
        final String id, facebookId;
        String name, azarId, gender, country, language, imageUrl, lastRewardDay, gemPurchaseSuspendedUntil;
        Integer birthYear;
        ObjectNode location, position;
        boolean screenshotAllowed = true, facebookFriendsDisabled, deleted;
        long gems = START_GEMS;
        Match current;
        final Map<String, Friend> friends = new LinkedHashMap<>();
        final Set<String> blocked = new LinkedHashSet<>();
        final List<Attraction> attractions = new ArrayList<>();
        final Set<String> gcmTokens = new LinkedHashSet<>();
        final List<Long> freeCalls = new ArrayList<>(); // times of the free video calls used

        User(String id, String facebookId) { this.id = id; this.facebookId = facebookId; }
    }

    /** A login: the cookie token, the STOMP passcode and the S3 credentials handed out. */
    static final class Session {
        final String token, passcode;
        final User user;
        String s3Token, s3AccessKey, s3Secret;

        Session(String token, String passcode, User user) {
            this.token = token;
            this.passcode = passcode;
            this.user = user;
        }
    }

    static final class Friend {
        String state;
        boolean favorite, hidden;
        long since;
    }

    /** Someone who rated this user GOOD after a match, or viewed the profile. */
    static final class Attraction {
        final String id, type;
        final User from;
        final long date = System.currentTimeMillis();

        Attraction(String id, User from, String type) { this.id = id; this.from = from; this.type = type; }
    }

    /** One side of a random match: the user, its client id on the channel and its own choices. */
    static final class Side {
        final User user;
        final String clientId, preferredGender;
        Match match;
        boolean friendRequested, rated, charged;

        Side(User user, String clientId, String preferredGender) {
            this.user = user;
            this.clientId = clientId;
            this.preferredGender = preferredGender;
        }
    }

    /** A waiting ticket while b is null, a match once b is set. a is the initiator. */
    static final class Match {
        final String id, channel;
        final Side a;
        Side b;
        boolean infoSent, ended;

        Match(String id, Side a) { this.id = id; this.channel = "/topic/match." + id; this.a = a; a.match = this; }
        Side side(User u) { return a.user == u ? a : b != null && b.user == u ? b : null; }
        Side other(Side s) { return s == a ? b : a; }
    }

    static final class ChatThread {
        final String id;
        final User a, b;
        final List<Message> messages = new ArrayList<>(); // seq n is at index n - 1
        final Map<String, Long> read = new HashMap<>();
        final Map<String, Boolean> notify = new HashMap<>();
        final Set<String> closedBy = new HashSet<>();
        final long created = System.currentTimeMillis();

        ChatThread(String id, User a, User b) { this.id = id; this.a = a; this.b = b; }
        User peer(User u) { return u == a ? b : a; }
        Message last() { return messages.isEmpty() ? null : messages.get(messages.size() - 1); }
        /** The last message's date; the thread's creation time until a message comes. */
        long lastDate() { return messages.isEmpty() ? created : last().date; }
    }

    static final class Message {
        final long seq, date = System.currentTimeMillis();
        final User sender;
        final String uid;
        String content;
        ObjectNode media;
        VideoCall call;

        Message(long seq, User sender, String uid, String content) {
            this.seq = seq;
            this.sender = sender;
            this.uid = uid;
            this.content = content;
        }
    }

    static final class VideoCall {
        final ChatThread thread;
        final Message message;
        final User caller;
        final String channel, callerClient, calleeClient;
        String state = "NOT_RESPONDED";
        Long started, finished;

        VideoCall(ChatThread thread, Message message, String id, String callerClient, String calleeClient) {
            this.thread = thread;
            this.message = message;
            this.caller = message.sender;
            this.channel = "/topic/call." + id;
            this.callerClient = callerClient;
            this.calleeClient = calleeClient;
        }
    }

    static final class StoredObject {
        final String contentType;
        final byte[] data;

        StoredObject(String contentType, byte[] data) { this.contentType = contentType; this.data = data; }
    }

    /** A JSON-RPC error: code, message and optional data, written as the error member. */
    static final class RpcError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final ObjectNode data;

        RpcError(int code, String message, ObjectNode data) { super(message); this.code = code; this.data = data; }
    }

    /** One call: its positional params and the caller's session in, the cookie to set out. */
    static final class Call {
        final ArrayNode params;
        final String cookie;
        Session session;
        String newCookie; // null: unchanged, "": cleared

        Call(String cookie, ArrayNode params) { this.cookie = cookie; this.params = params; }
        User user() { return session.user; }
        JsonNode arg(int i) { return params.get(i); }
        ObjectNode obj(int i) { return (ObjectNode) check(i, arg(i).isObject(), "an object"); }
        String str(int i) { return check(i, arg(i).isTextual(), "a string").asText(); }
        boolean bool(int i) { return check(i, arg(i).isBoolean(), "a boolean").asBoolean(); }
        long num(int i) { return check(i, arg(i).isIntegralNumber(), "an integer").asLong(); }

        private JsonNode check(int i, boolean ok, String what) {
            if (!ok) throw invalidParams("param " + i + " must be " + what);
            return arg(i);
        }
    }

    private interface Handler { JsonNode run(Call c); }
    private interface Action { void run(Call c); }

    private static final class Rpc {
        final int arity;
        final boolean needsLogin;
        final Handler handler;

        Rpc(int arity, boolean needsLogin, Handler handler) {
            this.arity = arity;
            this.needsLogin = needsLogin;
            this.handler = handler;
        }
    }

    // ---- state -------------------------------------------------------------------------------

    private final String httpBase, stompUri;
    private StompBroker broker;
    private final SecureRandom random = new SecureRandom();
    private long counter;
    private final Map<String, Rpc> methods = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> byFacebookId = new HashMap<>();
    private final Map<String, User> byAzarId = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Match> matches = new HashMap<>();
    private final Map<String, Match> waiting = new LinkedHashMap<>();
    private final Map<String, ChatThread> threads = new LinkedHashMap<>();
    private final Map<String, Message> imageUploads = new HashMap<>();
    private final Map<String, StoredObject> objects = new HashMap<>();
    private final Map<String, String[]> developerPayloads = new HashMap<>();
    private final Set<String> creditedOrders = new HashSet<>();
    private final Map<String, List<JsonNode>> records = new HashMap<>();
    private final List<JsonNode> downloadableContent = new ArrayList<>();
    private final List<ObjectNode> loginNotices = new ArrayList<>();
    private ObjectNode versionResponse;
    private final Map<String, String> bans = new HashMap<>(); // user id -> reason
    private final Map<String, ObjectNode> suspensions = new HashMap<>(); // user id -> AccountSuspendedException fields
    private final Map<String, ObjectNode> abuseWarnings = new HashMap<>(); // user id -> AbuseWarningException fields, until shown
    /** LoginResponse.featureOptions of later logins; setFeatureOption changes them. */
    private final ObjectNode featureOptions = obj("disableRelayCheck", true, "enableSafeMatch", false,
            "ENABLE_FACEBOOK_FRIENDS", true);

    Backend(int httpPort, int stompPort) {
        httpBase = "http://127.0.0.1:" + httpPort;
        stompUri = "tcp://127.0.0.1:" + stompPort;
        addContent("MatchModel_V2", "MatchModel_V2.zip", zip("placeholder.txt",
                "Generated by the stub server; not a real model.\n"));
        for (int i = 1; i <= 3; i++) { // the onboarding demo videos (placeholder bytes, not a playable video)
            addContent("OnBoardingVideo" + i, "OnBoardingVideo" + i + ".mp4",
                    ("Generated by the stub server; onboarding video " + i + ".\n").getBytes(StandardCharsets.UTF_8));
        }
        registerMethods();
    }

    synchronized void useBroker(StompBroker broker) { this.broker = broker; }
    String httpBase() { return httpBase; }

    // ---- JSON helpers ------------------------------------------------------------------------

    /** Builds an object from key/value pairs; null values are left out. */
    static ObjectNode obj(Object... kv) {
        ObjectNode o = MAPPER.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.set((String) kv[i], node(kv[i + 1]));
        return o;
    }

    static ArrayNode arr(Object... items) { return (ArrayNode) node(Arrays.asList(items)); }

    private static JsonNode node(Object v) {
        if (v instanceof JsonNode) return (JsonNode) v;
        if (v instanceof String) return TextNode.valueOf((String) v);
        if (v instanceof Boolean) return BooleanNode.valueOf((Boolean) v);
        if (v instanceof Integer) return IntNode.valueOf((Integer) v);
        if (v instanceof Long) return LongNode.valueOf((Long) v);
        if (v instanceof Collection) {
            ArrayNode a = MAPPER.createArrayNode();
            for (Object x : (Collection<?>) v) a.add(node(x));
            return a;
        }
        throw new IllegalArgumentException("no JSON form for " + v.getClass());
    }

    private static String text(JsonNode o, String key) {
        JsonNode n = o.get(key);
        return n == null || n.isNull() ? null : n.asText();
    }

    private static ObjectNode object(JsonNode o, String key) {
        JsonNode n = o.get(key);
        return n != null && n.isObject() ? (ObjectNode) n : null;
    }

    // ---- errors ------------------------------------------------------------------------------

    static RpcError invalidParams(String message) { return new RpcError(-32602, "Invalid params: " + message, null); }

    /** An app exception as the app's JsonRpcErrorResolver rebuilds it (class name + fields). */
    private static RpcError appError(String exception, int code, ObjectNode throwable) {
        String message = throwable.has("reason") ? throwable.get("reason").asText() : exception;
        return new RpcError(code, message, obj("exceptionTypeName", EXC + exception,
                "message", message, "throwable", throwable));
    }

    private static RpcError javaError(String exception, int code, String message) {
        return new RpcError(code, message, obj("exceptionTypeName", "java.lang." + exception, "message", message,
                "throwable", obj("message", message)));
    }

    private static RpcError illegalArgument(String m) { return javaError("IllegalArgumentException", 10001, m); }
    private static RpcError illegalState(String m) { return javaError("IllegalStateException", 10002, m); }
    private static RpcError friendRejected(String why) {
        return appError("FriendRejectedException", 303, obj("reason", why));
    }
    private static RpcError privileged(String reason, Integer wouldCostGems) {
        return appError("PrivilegedActionException", 102, obj("reason", reason, "wouldCostGems", wouldCostGems));
    }

    private static RpcError notFriend() { return appError("NotFriendException", 304, obj("reason", "not_friend")); }
    private static RpcError fileNotFound() { return appError("FileNotFoundException", 302, obj()); }

    // ---- dispatch ----------------------------------------------------------------------------

    synchronized JsonNode call(String method, Call c) {
        Rpc rpc = methods.get(method);
        if (rpc == null) throw new RpcError(-32601, "Method not found: " + method, null);
        if (c.params.size() != rpc.arity) throw invalidParams(method + " takes " + rpc.arity + " params");
        c.session = c.cookie == null ? null : sessions.get(c.cookie);
        if (rpc.needsLogin && c.session == null) {
            throw appError("AuthenticationException", 101, obj("reason", "default_reason"));
        }
        return rpc.handler.run(c);
    }

    private void on(String name, int arity, Handler h) { methods.put(name, new Rpc(arity, true, h)); }
    private void open(String name, int arity, Handler h) { methods.put(name, new Rpc(arity, false, h)); }

    /** A method with a void result. */
    private void act(String name, int arity, Action a) {
        on(name, arity, c -> {
            a.run(c);
            return null;
        });
    }

    private void registerMethods() {
        // AccountService
        open("loginWithFacebook2", 1, this::loginWithFacebook);
        open("signUpWithFacebook", 1, this::signUpWithFacebook);
        open("checkAzarIdAvailability2", 1, c -> BooleanNode.valueOf(azarIdAvailable(c.str(0))));
        open("checkLogin", 0, c -> BooleanNode.valueOf(c.session != null));
        recordOnly("reportInitialRun", 1, false);
        recordOnly("reportAttributionInfoAfterInstallation", 1, false);
        recordOnly("reportAttributionInfoAfterLogin", 2, true);
        on("getServersInfo", 0, c -> obj("iceServers", iceServers(c.session), "stompBrokerInfo", brokerInfo(c.session)));
        act("logout", 0, this::logout);
        act("deleteAccount", 0, this::deleteAccount);
        // MatchService
        on("matchRandom", 1, this::matchRandom);
        on("cancelMatchRandom2", 0, this::cancelMatchRandom);
        on("abortMatch", 1, this::abortMatch);
        on("reportMatchStart", 1, this::reportMatchStart);
        on("sendTextChat", 1, this::sendTextChat);
        on("requestFriend", 1, this::requestFriendInMatch);
        on("sendRatingAfterMatch", 1, this::sendRatingAfterMatch);
        // FriendService, TimeMachineService, BlockingService
        on("listVisibleFriends", 1, c -> listFriends(c, false));
        on("listHiddenFriends", 1, c -> listFriends(c, true));
        on("getFriendInfo", 1, c -> friendInfo(c.user(), user(c.str(0))));
        on("acceptFriend", 2, this::acceptFriend);
        act("changeFriendFavoriteState", 2, c -> friend(c.user(), c.str(0)).favorite = c.bool(1));
        act("setFriendHidden", 2, c -> friend(c.user(), c.str(0)).hidden = c.bool(1));
        act("deleteFriend", 1, c -> unfriend(c.user(), user(c.str(0))));
        on("requestFriendByUserAttractionHistory", 1, this::requestFriendByAttraction);
        on("requestFriendAndCreateMessageThread", 1, this::requestFriendByMatch);
        on("blockFriend", 1, this::blockFriend);
        act("unblock", 1, c -> c.user().blocked.remove(c.str(0)));
        on("listBlockings", 0, this::listBlockings);
        // MessagingService
        on("listMessageThreads", 0, this::listMessageThreads);
        on("getMessageThread", 1, c -> threadInfo(thread(c, c.str(0)), c.user()));
        on("createMessageThread", 1, this::createMessageThread);
        on("configureMessageThread", 2, this::configureMessageThread);
        act("closeMessageThread", 1, c -> thread(c, c.str(0)).closedBy.add(c.user().id));
        on("getMessage", 1, this::getMessage);
        on("sendTextMessage", 1, this::sendTextMessage);
        on("sendImageMessage", 1, this::sendImageMessage);
        on("pollSendImageResult", 1, this::pollSendImageResult);
        act("ackMessage", 1, c -> {
            ObjectNode r = c.obj(0);
            ack(thread(c, text(r, "messageThreadId")), c.user(), r.path("messageSeqNo").asLong());
        });
        on("getFullSizeImageInfo", 2, this::getFullSizeImageInfo);
        on("createVideoCall", 1, this::createVideoCall);
        on("startVideoCall", 1, c -> changeCall(c, "ANSWERED"));
        on("finishVideoCall", 1, c -> changeCall(c, "FINISHED"));
        on("cancelVideoCall", 1, this::cancelVideoCall);
        on("sendTextChatInVideoCall", 1, this::sendTextChatInVideoCall);
        // UserProfileService, UserSettingsService
        on("updateLocationV2", 1, this::updateLocation);
        on("checkAdmissibleImage", 1, c -> BooleanNode.valueOf(!c.str(0).trim().isEmpty()));
        on("updateUserProfileImage", 1, this::updateUserProfileImage);
        on("getUserAttractionHistoryList", 1, this::getAttractions);
        act("sendNotificationForProfileViewed", 1, c -> attract(user(c.str(0)), c.user(), "PROFILE_VIEW"));
        on("getServerSideUserSettings", 0, c -> obj("facebookFriendsDisabled", c.user().facebookFriendsDisabled));
        act("updateServerSideUserSettings", 1,
                c -> c.user().facebookFriendsDisabled = c.obj(0).path("facebookFriendsDisabled").asBoolean());
        // ReportService
        recordOnly("reportMatch", 1, true);
        recordOnly("reportUser", 1, true);
        recordOnly("reportMessage", 1, true);
        recordOnly("reportVideoCall", 1, true);
        // InventoryService, GemApi, GooglePlayIabService
        on("getInventoryItem", 1, c -> GEM.equals(c.str(0)) ? gemItem(c.user()) : null);
        on("listPurchasableItemsByCategoryV2", 1, c -> purchasableItems(c.str(0)));
        on("isLoginRewardable", 0, c -> rewardState(c.user()));
        on("claimLoginReward", 0, this::claimLoginReward);
        on("getGooglePlayProductInfos", 0, c -> productInfos(c.user()));
        on("generateDeveloperPayload", 1, this::generateDeveloperPayload);
        on("notifyGooglePlayPurchaseV2", 1, this::notifyPurchase);
        recordOnly("notifyGooglePlayConsume", 1, true);
        // ThirdPartyService, AzarService, GcmService
        on("getS3UploadInfo", 0, this::getS3UploadInfo);
        on("getUlseeApiKey", 0, c -> {
            throw illegalState("no ULSee licence on this server");
        });
        on("getDownloadableContentInfo", 1, c -> obj("entries", downloadableContent));
        on("registerGcm", 1, c -> {
            c.user().gcmTokens.add(c.str(0));
            return node(c.user().gcmTokens);
        });
    }

    // ---- records (reports, attribution, consumes) --------------------------------------------

    /** A method whose only effect is to be stored, with its caller, for later inspection. */
    private void recordOnly(String name, int arity, boolean needsLogin) {
        methods.put(name, new Rpc(arity, needsLogin, c -> {
            records.computeIfAbsent(name, k -> new ArrayList<>())
                    .add(obj("userId", c.session == null ? null : c.user().id, "params", c.params));
            return null;
        }));
    }

    synchronized void addLoginNotice(String id, String title, String text, String link) {
        loginNotices.add(obj("id", id, "title", title, "text", text, "link", link, "buttonText", link == null ? null : "OK"));
    }

    synchronized void setVersions(int minCode, int recCode, String updateUrl) {
        versionResponse = obj("minVersion", obj("code", minCode, "name", "min"), "recVersion", obj("code", recCode,
                "name", "rec"), "latestVersion", obj("code", recCode, "name", "rec"), "updateUrl", updateUrl);
    }

    /** Suspends the account for some days: its match requests fail with AccountSuspendedException. */
    synchronized void suspend(String userId, String reason, int days) {
        user(userId);
        long now = System.currentTimeMillis();
        suspensions.put(userId, obj("reason", reason, "temporary", true, "dateStated", now,
                "dateWillEnds", now + days * 86_400_000L, "dateReported", now));
    }

    /** Warns the user of reported abuse: the next match request fails once with AbuseWarningException. */
    synchronized void warnAbuse(String userId, String reason) {
        user(userId);
        abuseWarnings.put(userId, obj("reason", reason, "dateReported", System.currentTimeMillis()));
    }

    /** Sets a feature option later logins carry (e.g. enableSafeMatch). */
    synchronized void setFeatureOption(String key, Object value) { featureOptions.set(key, node(value)); }

    synchronized void ban(String userId, String reason) {
        user(userId);
        bans.put(userId, reason);
        sessions.values().removeIf(s -> s.user.id.equals(userId));
    }

    synchronized List<JsonNode> recorded(String method) {
        List<JsonNode> list = records.get(method);
        return list == null ? Collections.<JsonNode>emptyList() : new ArrayList<>(list);
    }

    // ---- accounts ----------------------------------------------------------------------------

    private String nextId(String prefix) { return prefix + (++counter); }

    private String secret() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private User user(String id) {
        User u = id == null ? null : users.get(id);
        if (u == null || u.deleted) throw illegalArgument("no such user: " + id);
        return u;
    }

    private boolean azarIdAvailable(String azarId) {
        return azarId != null && azarId.matches("[A-Za-z0-9]{4,20}")
                && !byAzarId.containsKey(azarId.toLowerCase(Locale.ROOT));
    }

    /** Copies what a login or sign-up request says about the device and the user's locale. */
    private void applyClientInfo(User u, ObjectNode req) {
        ObjectNode locale = object(req, "localeInfo");
        if (locale != null) {
            if (text(locale, "languageCode") != null) u.language = text(locale, "languageCode");
            if (text(locale, "countryCode") != null) u.country = text(locale, "countryCode");
        }
        if (object(req, "location") != null) u.location = object(req, "location");
        if (u.location == null && u.country != null) {
            u.location = obj("country", new Locale("", u.country).getDisplayCountry(Locale.ENGLISH),
                    "countryCode", u.country, "timeZoneId", text(req, "timeZoneId"));
        }
        if (object(req, "position") != null) u.position = object(req, "position");
        ObjectNode settings = object(req, "clientSideUserSettings");
        if (settings != null) u.screenshotAllowed = settings.path("screenshotEnabled").asBoolean(true);
    }

    private JsonNode loginWithFacebook(Call c) {
        ObjectNode req = c.obj(0);
        User u = byFacebookId.get(text(req, "facebookId"));
        if (u == null) throw appError("BadCredentialsException", 206, obj("reason", "username_not_found"));
        if (bans.containsKey(u.id)) throw appError("AccountBannedException", 203, obj("reason", bans.get(u.id)));
        applyClientInfo(u, req);
        return login(c, u, false);
    }

    private JsonNode signUpWithFacebook(Call c) {
        ObjectNode req = c.obj(0);
        String facebookId = text(req, "facebookId");
        if (facebookId == null) {
            throw appError("BadCredentialsException", 206, obj("reason", "bad_facebook_access_token"));
        }
        if (byFacebookId.containsKey(facebookId)) return login(c, byFacebookId.get(facebookId), false);
        String azarId = text(req, "azarId");
        if (azarId != null && !azarIdAvailable(azarId)) {
            throw appError("AccountAlreadyExistException", 201, obj("username", azarId));
        }
        // The app may send the age in birthYear (a known argument mix-up); accept either.
        int year = req.path("birthYear").asInt();
        if (year > 0 && year < 150) year = LocalDate.now().getYear() - year;
        if (year < 1900) throw appError("InsufficientInformationException", 208, obj("reason", "birthyear"));
        records.computeIfAbsent("signUpWithFacebook", k -> new ArrayList<>()).add(obj("params", c.params));
        // User ids are numeric strings: the app reads them as numbers too (GcmPong's userId is a Long).
        User u = new User(nextId(""), facebookId);
        u.azarId = azarId != null ? azarId : "u" + u.id;
        u.name = u.azarId;
        u.birthYear = year;
        // The app never sends a gender; alternate by Facebook id so local pairs get both.
        u.gender = text(req, "gender") != null ? text(req, "gender")
                : (facebookId.hashCode() & 1) == 0 ? "FEMALE" : "MALE";
        applyClientInfo(u, req);
        users.put(u.id, u);
        byFacebookId.put(facebookId, u);
        byAzarId.put(u.azarId.toLowerCase(Locale.ROOT), u);
        return login(c, u, true);
    }

    private JsonNode login(Call c, User u, boolean signedUp) {
        Session s = new Session(secret(), secret(), u);
        sessions.put(s.token, s);
        c.newCookie = s.token;
        ArrayNode actions = MAPPER.createArrayNode();
        for (Map.Entry<String, Integer> e : ACTION_COSTS.entrySet()) {
            actions.add(obj("actionId", e.getKey(), "gemCost", e.getValue(), "acceptsBonusGem", false));
        }
        return obj("userId", u.id, "userUniqueId", u.id, "token", s.token,
                "iceServers", iceServers(s), "stompBrokerInfo", brokerInfo(s),
                "privilegedActionInfos", actions, "inventoryItems", arr(gemItem(u)),
                "featureOptions", featureOptions.deepCopy(),
                "pushChannelName", pushChannel(u), "loginRewardState", rewardState(u),
                "userProfile", profile(u), "userSignedUp", signedUp, "loginNotices", loginNotices,
                "versionResponse", versionResponse);
    }

    /**
     * A STUN and a TURN server on 127.0.0.1 (the TURN credentials: the user's id and the session's
     * passcode). Nothing listens there: the WebRTC stand-in gathers its candidates from this list alone.
     */
    private static ArrayNode iceServers(Session s) {
        return arr(obj("uri", "stun:127.0.0.1:3478", "username", "", "password", ""),
                obj("uri", "turn:127.0.0.1:3478?transport=udp", "username", s.user.id, "password", s.passcode));
    }

    private ObjectNode brokerInfo(Session s) {
        return obj("uri", stompUri, "login", s.user.id, "passcode", s.passcode);
    }

    private static String pushChannel(User u) { return "/queue/user." + u.id; }

    private void logout(Call c) {
        sessions.remove(c.session.token);
        c.newCookie = "";
        if (sessions.values().stream().noneMatch(s -> s.user == c.user())) leaveMatching(c.user());
    }

    private void deleteAccount(Call c) {
        User u = c.user();
        sessions.values().removeIf(s -> s.user == u);
        c.newCookie = "";
        leaveMatching(u);
        u.deleted = true;
        byFacebookId.remove(u.facebookId);
        byAzarId.remove(u.azarId.toLowerCase(Locale.ROOT));
        for (String friendId : new ArrayList<>(u.friends.keySet())) unfriend(u, users.get(friendId));
    }

    // ---- profiles ----------------------------------------------------------------------------

    private Integer age(User u) { return u.birthYear == null ? null : LocalDate.now().getYear() - u.birthYear; }

    private long goodCount(User u) {
        return u.attractions.stream().filter(a -> a.type.equals("RATING_AFTER_MATCH")).count();
    }

    private ObjectNode profile(User u) {
        return obj("loginType", "FACEBOOK", "username", u.id, "simpleName", u.name, "gender", u.gender,
                "birthYear", u.birthYear, "country", u.country, "language", u.language, "location", u.location,
                "thumbnailImageUrl", u.imageUrl, "profileImageUrl", u.imageUrl,
                "profileImageState", u.imageUrl == null ? "NOT_UPLOADED" : "OK", "coolPoint", 0L,
                "popularity", String.valueOf(goodCount(u)), "profileMessage", "", "azarId", u.azarId,
                "originalName", u.name, "age", age(u), "goodCount", goodCount(u),
                "profileImages", u.imageUrl == null ? arr() : arr(obj("profileImageId", "1",
                        "profileImageUrl", u.imageUrl, "thumbnailImageUrl", u.imageUrl)));
    }

    /** The fields every view of another user shares (friend, blocking, attraction, peer). */
    private ObjectNode card(User u) {
        return obj("simpleName", u.name, "gender", u.gender, "location", u.location, "age", age(u),
                "goodCount", goodCount(u), "popularity", String.valueOf(goodCount(u)), "coolPoint", 0L,
                "profileMessage", "", "smallPictureUrl", u.imageUrl, "largePictureUrl", u.imageUrl,
                "smallProfileImageUrl", u.imageUrl, "largeProfileImageUrl", u.imageUrl,
                "thumbnailImageUrl", u.imageUrl, "profileImageUrl", u.imageUrl);
    }

    /** FriendInfo, also used as FriendListItem and SimpleFriendInfo (extra keys are ignored). */
    private ObjectNode friendInfo(User viewer, User other) {
        Friend f = viewer.friends.get(other.id);
        ChatThread t = findThread(viewer, other);
        return card(other).setAll(obj("friendId", other.id, "state", f == null ? null : f.state,
                "messageThreadId", t == null ? null : t.id, "friendType", "AZAR",
                "hidden", f != null && f.hidden, "favorite", f != null && f.favorite,
                "recentlyAdded", f != null && System.currentTimeMillis() - f.since < 86_400_000L,
                "deleted", other.deleted, "nonBlockable", false));
    }

    private ObjectNode peerProfile(User u) {
        return card(u).setAll(obj("uid", u.id, "loginType", "FACEBOOK", "country", u.country,
                "language", u.language, "position", u.position, "screenshotAllowed", u.screenshotAllowed,
                "requestFriendAllowed", true, "highDefinitionVideo", false, "maxVideoBandwidthKbps", 1500,
                "textChatSupported", true, "faceDetectionRequired", false));
    }

    private JsonNode updateLocation(Call c) {
        User u = c.user();
        ObjectNode req = c.obj(0);
        ObjectNode location = object(req, "location");
        if (location != null && text(location, "country") != null) u.location = location;
        if (object(req, "position") != null) u.position = object(req, "position");
        return obj("primaryLocation", u.location);
    }

    private JsonNode updateUserProfileImage(Call c) {
        ObjectNode file = c.obj(0);
        String bucket = text(file, "bucketName"), key = text(file, "objectName");
        if (objects.get(bucket + "/" + key) == null) throw fileNotFound();
        c.user().imageUrl = objectUrl(bucket, key);
        return null;
    }

    private void attract(User target, User from, String type) {
        target.attractions.removeIf(a -> a.from == from && a.type.equals(type));
        target.attractions.add(new Attraction(nextId("a"), from, type));
    }

    private JsonNode getAttractions(Call c) {
        User u = c.user();
        List<ObjectNode> list = new ArrayList<>();
        for (int i = u.attractions.size() - 1; i >= 0; i--) {
            Attraction a = u.attractions.get(i);
            if (a.from.deleted) continue;
            Friend f = u.friends.get(a.from.id);
            list.add(card(a.from).setAll(obj("attractionId", a.id, "attractionType", a.type,
                    "dateCreated", a.date, "friendId", a.from.id, "state", f == null ? null : f.state)));
        }
        return page(list, c.obj(0));
    }

    /** One page of a list; the cursor is the index to continue from. */
    private static ObjectNode page(List<ObjectNode> all, ObjectNode req) {
        int from = 0;
        String cursor = text(req, "cursor");
        if (cursor != null) {
            try {
                from = Math.max(0, Integer.parseInt(cursor));
            } catch (NumberFormatException e) { throw invalidParams("bad cursor " + cursor); }
        }
        int max = req.path("maxListLen").asInt(100);
        int to = Math.min(all.size(), from + (max > 0 ? max : 100));
        boolean hasNext = to < all.size();
        return obj("list", from < to ? all.subList(from, to) : arr(), "hasNext", hasNext,
                "cursor", hasNext ? String.valueOf(to) : null);
    }

    // ---- random match ------------------------------------------------------------------------

    private static boolean blocked(User a, User b) { return a.blocked.contains(b.id) || b.blocked.contains(a.id); }

    private static boolean compatible(Side waiting, Side me) {
        User w = waiting.user, u = me.user;
        return w != u && !blocked(w, u)
                && (me.preferredGender == null || me.preferredGender.equals(w.gender))
                && (waiting.preferredGender == null || waiting.preferredGender.equals(u.gender));
    }

    private JsonNode matchRandom(Call c) {
        User u = c.user();
        if (suspensions.containsKey(u.id)) throw appError("AccountSuspendedException", 202, suspensions.get(u.id));
        if (abuseWarnings.containsKey(u.id)) throw appError("AbuseWarningException", 301, abuseWarnings.remove(u.id));
        records.computeIfAbsent("matchRandom", k -> new ArrayList<>()).add(obj("userId", u.id, "params", c.params));
        ObjectNode options = object(c.obj(0), "matchOptions");
        String gender = options == null ? null : text(options, "PREFERRED_GENDER");
        int cost = ACTION_COSTS.get("MOJO_UP");
        if (gender != null && u.gems < cost) throw privileged("not_enough_gems", cost);
        leaveMatching(u);
        Side me = new Side(u, nextId("c"), gender);
        Match m = waiting.values().stream().filter(w -> compatible(w.a, me)).findFirst().orElse(null);
        if (m == null) {
            m = new Match(nextId("m"), me);
            waiting.put(m.id, m);
            matches.put(m.id, m);
        } else {
            waiting.remove(m.id);
            m.b = me;
            me.match = m;
        }
        u.current = m;
        return obj("matchId", m.id, "signalingInfo", obj("channelId", m.channel, "clientId", me.clientId,
                "initiator", m.a == me), "updatedItems", arr(), "matchTimeoutSeconds", 18);
    }

    /** Posts matchInfo to both peers once both are subscribed to the match channel. */
    private void sendMatchInfoWhenReady(Match m) {
        if (m.b == null || m.infoSent || m.ended) return;
        Set<String> present = broker.subscribers(m.channel);
        if (!present.contains(m.a.user.id) || !present.contains(m.b.user.id)) return;
        m.infoSent = true;
        // With safe match on, matchInfo carries the sampling settings (every 2 s, 10 scores, auto report within 60 s).
        ObjectNode safeMatch = featureOptions.path("enableSafeMatch").asBoolean() ? obj("safeMatchIntervalMs", 2000,
                "safeMatchMaxSample", 10, "safeMatchAutoReportDurationLimitMs", 60000) : obj();
        // Each copy carries the other side's sender-id, so its selector hides it from that side.
        publish(m.channel, m.b.clientId, obj("type", "matchInfo", "matchId", m.id,
                "peerProfile", peerProfile(m.b.user), "initiator", true).setAll(safeMatch));
        publish(m.channel, m.a.clientId, obj("type", "matchInfo", "matchId", m.id,
                "peerProfile", peerProfile(m.a.user), "initiator", false).setAll(safeMatch));
    }

    private void endMatch(Match m, User by, boolean bye) {
        if (m.ended) return;
        m.ended = true;
        waiting.remove(m.id);
        for (Side s : new Side[]{m.a, m.b}) if (s != null && s.user.current == m) s.user.current = null;
        if (bye && m.b != null) broker.publish(m.channel, m.side(by).clientId, "BYE");
    }

    private void leaveMatching(User u) { if (u.current != null) endMatch(u.current, u, true); }

    /** The caller's match by id, or (the app may send another value as matchId) its latest one. */
    private Side side(Call c, String matchId) {
        Match m = matchId == null ? null : matches.get(matchId);
        Side s = m == null ? null : m.side(c.user());
        if (s == null && c.user().current != null) s = c.user().current.side(c.user());
        if (s == null) throw illegalArgument("no such match: " + matchId);
        return s;
    }

    private static Side peer(Side s) {
        Side p = s.match.other(s);
        if (p == null) throw illegalState("not matched yet");
        return p;
    }

    private JsonNode cancelMatchRandom(Call c) {
        leaveMatching(c.user());
        return obj("updatedItems", arr(gemItem(c.user())));
    }

    private JsonNode abortMatch(Call c) {
        Side s = side(c, text(c.obj(0), "matchId"));
        endMatch(s.match, c.user(), false); // the client sends BYE itself
        return obj("updatedItems", arr(gemItem(c.user())));
    }

    /** A gender filter is paid once its match has really started. */
    private JsonNode reportMatchStart(Call c) {
        Side s = side(c, text(c.obj(0), "matchId"));
        peer(s);
        if (s.preferredGender != null && !s.charged) {
            s.charged = true;
            s.user.gems = Math.max(0, s.user.gems - ACTION_COSTS.get("MOJO_UP"));
        }
        return obj("updatedItems", arr(gemItem(c.user())));
    }

    private JsonNode sendTextChat(Call c) {
        ObjectNode req = c.obj(0);
        Side s = side(c, text(req, "matchId"));
        Match m = s.match;
        if (m.b == null || m.ended) throw illegalState("not in a running match");
        publish(m.channel, s.clientId, obj("type", "chatMsg", "matchId", m.id,
                "originalMessage", text(req, "message"), "messageUid", text(req, "messageUid")));
        return obj("messageUid", text(req, "messageUid"));
    }

    private JsonNode requestFriendInMatch(Call c) {
        Side s = side(c, text(c.obj(0), "matchId"));
        Side p = peer(s);
        Match m = s.match;
        s.friendRequested = true;
        if (!p.friendRequested) {
            publish(m.channel, s.clientId, obj("type", "friendRequested", "matchId", m.id,
                    "simpleName", s.user.name, "popularityIncrement", "0",
                    "currentPopularity", String.valueOf(goodCount(s.user))));
            return null;
        }
        relate(s.user, p.user, "ACCEPTED", "ACCEPTED");
        threadBetween(s.user, p.user);
        for (Side to : new Side[]{s, p}) {
            Side from = m.other(to);
            publish(m.channel, from.clientId, obj("type", "friendAccepted", "matchId", m.id,
                    "friendId", from.user.id, "simpleName", from.user.name));
        }
        return null;
    }

    private JsonNode sendRatingAfterMatch(Call c) {
        ObjectNode req = c.obj(0);
        Side s = side(c, text(req, "matchId"));
        Side p = peer(s);
        if ("GOOD".equals(text(req, "ratingType")) && !s.rated) attract(p.user, s.user, "RATING_AFTER_MATCH");
        s.rated = true;
        return null;
    }

    // ---- friends and blocking ----------------------------------------------------------------

    private Friend friend(User u, String friendId) {
        Friend f = u.friends.get(friendId);
        if (f == null) throw notFriend();
        return f;
    }

    private static void relate(User a, User b, String stateOfA, String stateOfB) {
        setFriendState(a, b.id, stateOfA);
        setFriendState(b, a.id, stateOfB);
    }

    private static void setFriendState(User u, String otherId, String state) {
        Friend f = u.friends.computeIfAbsent(otherId, k -> new Friend());
        if (!state.equals(f.state)) {
            f.state = state;
            f.since = System.currentTimeMillis();
        }
    }

    private void unfriend(User a, User b) {
        a.friends.remove(b.id);
        b.friends.remove(a.id);
    }

    private JsonNode listFriends(Call c, boolean hidden) {
        User u = c.user();
        List<ObjectNode> list = new ArrayList<>();
        for (Map.Entry<String, Friend> e : u.friends.entrySet()) {
            if (e.getValue().hidden == hidden) list.add(friendInfo(u, users.get(e.getKey())));
        }
        return page(list, c.obj(0));
    }

    private JsonNode acceptFriend(Call c) {
        User u = c.user(), other = user(c.str(0));
        if (!"REQUESTED_BY_PEER".equals(friend(u, other.id).state)) throw friendRejected("ALREADY_ACCEPTED");
        if (c.bool(1)) {
            relate(u, other, "ACCEPTED", "ACCEPTED");
        } else {
            unfriend(u, other);
        }
        return null;
    }

    /** A friend request outside a match; mutual requests become a friendship. */
    private JsonNode requestFriendship(User u, User other, boolean freeQuotaOnly) {
        if (blocked(u, other)) throw friendRejected("blocked");
        Friend mine = u.friends.get(other.id);
        if (mine == null) {
            spend(u, "REQUEST_FRIEND", freeQuotaOnly);
            relate(u, other, "REQUESTED_BY_USER", "REQUESTED_BY_PEER");
        } else if ("REQUESTED_BY_PEER".equals(mine.state)) { relate(u, other, "ACCEPTED", "ACCEPTED"); }
        ChatThread t = threadBetween(u, other);
        t.closedBy.remove(u.id);
        return obj("messageThreadInfo", threadInfo(t, u), "updatedItems", arr(gemItem(u)));
    }

    private JsonNode requestFriendByAttraction(Call c) {
        ObjectNode req = c.obj(0);
        String id = text(req, "attractionId");
        // The app may pass the user id here instead of an attraction id; both resolve.
        User from = c.user().attractions.stream().filter(a -> a.id.equals(id)).map(a -> a.from)
                .findFirst().orElseGet(() -> user(id));
        return requestFriendship(c.user(), from, req.path("freeQuotaOnly").asBoolean());
    }

    private JsonNode requestFriendByMatch(Call c) {
        ObjectNode req = c.obj(0);
        Side s = side(c, text(req, "matchId"));
        return requestFriendship(c.user(), peer(s).user, req.path("freeQuotaOnly").asBoolean());
    }

    private JsonNode blockFriend(Call c) {
        User u = c.user(), other = user(c.str(0));
        u.blocked.add(other.id);
        unfriend(u, other);
        ChatThread t = findThread(u, other);
        if (t != null) t.closedBy.add(u.id);
        return null;
    }

    private JsonNode listBlockings(Call c) {
        ArrayNode list = MAPPER.createArrayNode();
        for (String id : c.user().blocked) {
            User b = users.get(id);
            list.add(obj("blockingId", id, "blockedUserSimpleName", b.name, "gender", b.gender,
                    "smallProfileImageUrl", b.imageUrl, "location", b.location));
        }
        return list;
    }

    // ---- message threads ---------------------------------------------------------------------

    private ChatThread findThread(User a, User b) {
        for (ChatThread t : threads.values()) if ((t.a == a && t.b == b) || (t.a == b && t.b == a)) return t;
        return null;
    }

    private ChatThread threadBetween(User a, User b) {
        ChatThread t = findThread(a, b);
        if (t == null) {
            t = new ChatThread(nextId("t"), a, b);
            threads.put(t.id, t);
        }
        return t;
    }

    private ChatThread thread(Call c, String id) {
        ChatThread t = id == null ? null : threads.get(id);
        if (t == null || (t.a != c.user() && t.b != c.user())) throw illegalArgument("no such thread: " + id);
        return t;
    }

    private ObjectNode threadInfo(ChatThread t, User viewer) {
        User peer = t.peer(viewer);
        Message last = t.last();
        boolean notify = t.notify.getOrDefault(viewer.id, true);
        return obj("messageThreadId", t.id, "friendInfo", friendInfo(viewer, peer),
                "lastMessage", last == null ? null : last.content, "lastMessageSeqNo", last == null ? null : last.seq,
                "lastMessageSentByMe", last != null && last.sender == viewer,
                "dateLastMessageSent", t.lastDate(),
                "messageSeqNoUserRead", t.read.get(viewer.id), "messageSeqNoPeerRead", t.read.get(peer.id),
                "closed", t.closedBy.contains(viewer.id), "textOnly", false,
                "messageThreadConfig", obj("notificationEnanbled", notify, "notificationEnabled", notify),
                "readOnly", peer.deleted || blocked(viewer, peer), "brokerChannelName", pushChannel(viewer),
                "translationSupported", false);
    }

    private JsonNode listMessageThreads(Call c) {
        User u = c.user();
        List<ChatThread> list = new ArrayList<>();
        for (ChatThread t : threads.values()) if ((t.a == u || t.b == u) && !t.closedBy.contains(u.id)) list.add(t);
        list.sort(Comparator.comparingLong(ChatThread::lastDate).reversed());
        ArrayNode out = MAPPER.createArrayNode();
        for (ChatThread t : list) out.add(threadInfo(t, u));
        return out;
    }

    private JsonNode createMessageThread(Call c) {
        User other = user(c.str(0));
        if (other == c.user()) throw illegalArgument("cannot open a thread with yourself");
        if (blocked(c.user(), other)) throw friendRejected("blocked");
        ChatThread t = threadBetween(c.user(), other);
        t.closedBy.remove(c.user().id);
        return threadInfo(t, c.user());
    }

    private JsonNode configureMessageThread(Call c) {
        ObjectNode config = c.obj(1);
        JsonNode flag = config.hasNonNull("notificationEnabled") ? config.get("notificationEnabled")
                : config.path("notificationEnanbled");
        thread(c, c.str(0)).notify.put(c.user().id, flag.asBoolean(true));
        return null;
    }

    private ObjectNode messageInfo(Message m, User viewer) {
        VideoCall v = m.call;
        return obj("messageSeqNo", m.seq, "sentByMe", m.sender == viewer, "dateMessageSent", m.date,
                "messageContent", m.content, "mediaInfo", m.media, "videoCallStatus", v == null ? null
                        : obj("state", v.state, "dateStarted", v.started, "dateFinished", v.finished));
    }

    /** Adds a message to a thread; the thread reopens for the peer. */
    private static Message post(ChatThread t, User sender, String uid, String content) {
        Message m = new Message(t.messages.size() + 1, sender, uid, content);
        t.messages.add(m);
        t.read.put(sender.id, m.seq);
        t.closedBy.remove(t.peer(sender).id);
        return m;
    }

    private void pushReceived(ChatThread t, Message m) {
        User peer = t.peer(m.sender);
        push(peer, obj("type", "messageReceived", "messageThreadId", t.id, "messageInfo", messageInfo(m, peer),
                "serverFetchNeeded", false, "soundOn", true, "vibrateOn", true, "notiBarOn", true, "popupOn", false,
                "friendInfo", friendInfo(peer, m.sender)));
    }

    private ChatThread writableThread(Call c, String id) {
        ChatThread t = thread(c, id);
        User peer = t.peer(c.user());
        if (peer.deleted || blocked(c.user(), peer)) throw friendRejected("blocked");
        return t;
    }

    private JsonNode sendTextMessage(Call c) {
        ObjectNode req = c.obj(0);
        ChatThread t = writableThread(c, text(req, "messageThreadId"));
        String uid = text(req, "messageUid");
        Message m = t.messages.stream().filter(x -> uid != null && uid.equals(x.uid)).findFirst().orElse(null);
        if (m == null) {
            m = post(t, c.user(), uid, text(req, "messageContent"));
            pushReceived(t, m);
        }
        return messageInfo(m, c.user());
    }

    private JsonNode sendImageMessage(Call c) {
        ObjectNode req = c.obj(0);
        ChatThread t = writableThread(c, text(req, "messageThreadId"));
        ObjectNode file = object(req, "fileInfo") != null ? object(req, "fileInfo") : obj();
        String bucket = text(file, "bucketName"), key = text(file, "objectName");
        StoredObject o = objects.get(bucket + "/" + key);
        if (o == null) throw fileNotFound();
        String uid = text(req, "messageUid");
        if (uid == null) throw invalidParams("messageUid missing");
        if (!imageUploads.containsKey(uid)) {
            Message m = post(t, c.user(), uid, IMAGE_MARK);
            int w = req.path("width").asInt(), h = req.path("height").asInt();
            m.media = obj("type", "IMAGE_THUMBNAIL", "mediaContentType", o.contentType,
                    "url", objectUrl(bucket, key), "width", w, "height", h, "originalWidth", w, "originalHeight", h);
            imageUploads.put(uid, m);
            pushReceived(t, m);
        }
        return null;
    }

    private JsonNode pollSendImageResult(Call c) {
        Message m = imageUploads.get(c.str(0));
        return m == null || m.sender != c.user() ? null : messageInfo(m, c.user());
    }

    private JsonNode getFullSizeImageInfo(Call c) {
        ChatThread t = thread(c, c.str(0));
        long seq = c.num(1);
        if (seq < 1 || seq > t.messages.size() || t.messages.get((int) seq - 1).media == null) throw fileNotFound();
        return t.messages.get((int) seq - 1).media.deepCopy().put("type", "IMAGE_FULLSIZE");
    }

    private void ack(ChatThread t, User u, long seq) {
        long upTo = Math.min(seq, t.messages.size());
        if (upTo <= t.read.getOrDefault(u.id, 0L)) return;
        t.read.put(u.id, upTo);
        push(t.peer(u), obj("type", "messageAcked", "messageThreadId", t.id, "lastAckedSeqNo", upTo));
    }

    /** Messages are numbered from 1 in order, so seq n sits at index n - 1. */
    private JsonNode getMessage(Call c) {
        ObjectNode req = c.obj(0);
        ChatThread t = thread(c, text(req, "messageThreadId"));
        int size = t.messages.size(), max = Math.max(1, req.path("maxMessages").asInt(20));
        JsonNode prev = req.get("prevMessageSeqNo");
        boolean forward = "forward".equals(text(req, "direction"));
        int from, to;
        boolean hasNext;
        if (forward) {
            from = (int) Math.min(size, Math.max(0, prev == null || prev.isNull() ? 0 : prev.asLong()));
            to = Math.min(size, from + max);
            hasNext = to < size;
        } else {
            to = (int) Math.min(size, prev == null || prev.isNull() ? size : Math.max(0, prev.asLong() - 1));
            from = Math.max(0, to - max);
            hasNext = from > 0;
        }
        ArrayNode infos = MAPPER.createArrayNode();
        for (Message m : t.messages.subList(from, to)) infos.add(messageInfo(m, c.user()));
        if (!req.path("noAck").asBoolean() && to > from) ack(t, c.user(), to);
        return obj("messageInfos", infos, "hasNext", hasNext);
    }

    // ---- friend video calls ------------------------------------------------------------------

    private ObjectNode callInfo(VideoCall v, User viewer) {
        boolean caller = viewer == v.caller;
        User other = v.thread.peer(viewer);
        return obj("friendInfo", friendInfo(viewer, other), "messageSeqNo", v.message.seq,
                "signalingInfo", obj("channelId", v.channel, "clientId", caller ? v.callerClient : v.calleeClient,
                        "initiator", caller),
                "updatedItems", caller ? arr(gemItem(viewer)) : arr(), "highDefinitionVideo", false,
                "initiator", caller, "chatNotSupported", false,
                "peerLocaleInfo", obj("languageCode", other.language, "countryCode", other.country));
    }

    /** The app sends VideoCallStartRequest; the older overload takes the callee's user id. */
    private JsonNode createVideoCall(Call c) {
        User u = c.user();
        ChatThread t = c.arg(0).isTextual() ? null : thread(c, text(c.obj(0), "messageThreadId"));
        User callee = t == null ? user(c.str(0)) : t.peer(u);
        if (blocked(u, callee) || callee.deleted) throw friendRejected("blocked");
        if (!"ACCEPTED".equals(friend(u, callee.id).state)) throw notFriend();
        spend(u, "REQUEST_VIDEOCALL", t != null && c.obj(0).path("freeQuotaOnly").asBoolean());
        if (t == null) t = threadBetween(u, callee);
        Message m = post(t, u, null, CALL_MARK + "NOT_RESPONDED");
        VideoCall v = new VideoCall(t, m, nextId("v"), nextId("c"), nextId("c"));
        m.call = v;
        push(callee, obj("type", "videoCallCreated", "messageThreadId", t.id, "videoCallInfo", callInfo(v, callee)));
        return callInfo(v, u);
    }

    private VideoCall videoCall(Call c) {
        ObjectNode req = c.obj(0);
        ChatThread t = thread(c, text(req, "messageThreadId"));
        long seq = req.path("messageSeqNo").asLong();
        VideoCall v = seq < 1 || seq > t.messages.size() ? null : t.messages.get((int) seq - 1).call;
        if (v == null) throw illegalArgument("no such video call");
        return v;
    }

    private void setCallState(VideoCall v, String state) {
        v.state = state;
        v.message.content = CALL_MARK + state;
        if (state.equals("ANSWERED")) v.started = System.currentTimeMillis();
        else v.finished = System.currentTimeMillis();
    }

    private JsonNode changeCall(Call c, String state) {
        setCallState(videoCall(c), state);
        return null;
    }

    private JsonNode cancelVideoCall(Call c) {
        VideoCall v = videoCall(c);
        boolean byCaller = c.user() == v.caller;
        setCallState(v, v.started != null ? "FINISHED" : byCaller ? "CANCELED" : "DECLINED");
        push(v.thread.peer(c.user()), obj("type", "videoCallCanceled", "messageThreadId", v.thread.id,
                "messageSeqNo", v.message.seq, "friendSimpleName", c.user().name, "caller", byCaller));
        return null;
    }

    private JsonNode sendTextChatInVideoCall(Call c) {
        ObjectNode req = c.obj(0);
        VideoCall v = videoCall(c);
        publish(v.channel, c.user() == v.caller ? v.callerClient : v.calleeClient,
                obj("type", "videoCallChatMsg", "messageThreadId", v.thread.id, "messageSeqNo", v.message.seq,
                        "originalMessage", text(req, "message"), "messageUid", text(req, "messageUid")));
        return obj("messageUid", text(req, "messageUid"));
    }

    // ---- gems and purchases ------------------------------------------------------------------

    private static ObjectNode gemItem(User u) { return obj("itemId", GEM, "categoryId", "GEMS", "quantity", u.gems); }

    private void spend(User u, String action, boolean freeQuotaOnly) {
        int cost = ACTION_COSTS.get(action);
        if (cost == 0) return;
        if (action.equals("REQUEST_VIDEOCALL")) {
            long now = System.currentTimeMillis(), interval = FREE_CALL_HOURS * 3_600_000L;
            u.freeCalls.removeIf(t -> t <= now - interval);
            if (u.freeCalls.size() < FREE_CALLS) {
                u.freeCalls.add(now);
                return;
            }
            if (freeQuotaOnly) {
                ObjectNode quota = obj("actionId", action, "limitIntervalHours", FREE_CALL_HOURS,
                        "limitValue", FREE_CALLS, "currentValue", u.freeCalls.size(),
                        "dateNewQuota", u.freeCalls.get(0) + interval, "dateCreated", now);
                throw appError("PrivilegedActionException", 102,
                        obj("reason", "no_more_free_quota", "extraInfo", quota, "wouldCostGems", cost));
            }
        }
        if (freeQuotaOnly) throw privileged("no_more_free_quota", cost);
        if (u.gems < cost) throw privileged("not_enough_gems", cost);
        u.gems -= cost;
    }

    private static String today() { return LocalDate.now(ZoneOffset.UTC).toString(); }
    private static ObjectNode rewardState(User u) { return obj("loginRewardable", !today().equals(u.lastRewardDay)); }

    private JsonNode claimLoginReward(Call c) {
        User u = c.user();
        long amount = 0;
        if (!today().equals(u.lastRewardDay)) {
            u.lastRewardDay = today();
            amount = DAILY_REWARD;
            u.gems += amount;
        }
        return obj("rewardAmount", amount, "balance", u.gems);
    }

    /** The store's catalogue has region-choice items only: week-long passes (the app keeps only items with useDays). */
    private static JsonNode purchasableItems(String category) {
        ArrayNode list = MAPPER.createArrayNode();
        for (String region : category.equals("REGION_CHOICE") ? new String[]{"ASIA", "EUROPE"} : new String[0]) {
            list.add(obj("itemId", "REGION_CHOICE_" + region, "categoryId", category, "displayName", region,
                    "gemPrice", 4L, "quantity", 1, "useDays", 7, "gemPerWeek", 4L, "displayOrder", list.size()));
        }
        return list;
    }

    private JsonNode productInfos(User u) {
        checkPurchaseAllowed(u);
        ArrayNode list = MAPPER.createArrayNode();
        for (Map.Entry<String, Long> e : GEM_PRODUCTS.entrySet()) {
            list.add(obj("productIds", e.getKey(), "oldDescription", "", "newDescription", e.getValue() + " gems",
                    "selected", e.getKey().equals("gems_100"), "iconId", "gem", "gemAmount", e.getValue()));
        }
        return list;
    }

    private static void checkPurchaseAllowed(User u) {
        if (u.gemPurchaseSuspendedUntil != null) {
            throw appError("GemPurchaseSuspendedException", 205, obj("dateWillEnd", u.gemPurchaseSuspendedUntil));
        }
    }

    /** Suspends (until a date, as text) or, with null, allows again the user's gem purchases. */
    synchronized void suspendGemPurchases(String userId, String until) { user(userId).gemPurchaseSuspendedUntil = until; }

    /** Sets the user's gem balance. */
    synchronized void setGems(String userId, long gems) { user(userId).gems = gems; }

    /** The push tokens the user's devices registered. */
    synchronized List<String> pushTokens(String userId) { return new ArrayList<>(user(userId).gcmTokens); }

    /** Whether the account exists and is not deleted; whether it has a live login. */
    synchronized boolean accountExists(String userId) { User u = users.get(userId); return u != null && !u.deleted; }
    synchronized boolean loggedIn(String userId) { return sessions.values().stream().anyMatch(s -> s.user.id.equals(userId)); }

    /** The user's server-side setting facebookFriendsDisabled. */
    synchronized boolean facebookFriendsDisabled(String userId) { return user(userId).facebookFriendsDisabled; }

    /** The user's profile image URL and last reported position (JSON text), or null. */
    synchronized String profileImageUrl(String userId) { return user(userId).imageUrl; }
    synchronized String position(String userId) { User u = user(userId); return u.position == null ? null : u.position.toString(); }

    /** The user's gem balance as the server keeps it. */
    synchronized long gems(String userId) { return user(userId).gems; }

    private JsonNode generateDeveloperPayload(Call c) {
        String product = c.str(0);
        if (!GEM_PRODUCTS.containsKey(product)) throw illegalArgument("unknown product " + product);
        checkPurchaseAllowed(c.user());
        String payload = secret();
        developerPayloads.put(payload, new String[]{c.user().id, product});
        return TextNode.valueOf(payload);
    }

    /**
     * Credits the gems of a purchase once per order, without asking Google. originalDataJson may
     * be Play's purchase JSON, or (as the app sends it now) the order id, with the developer
     * payload in dataSignature.
     */
    private JsonNode notifyPurchase(Call c) {
        ObjectNode req = c.obj(0);
        String data = text(req, "originalDataJson"), payload = text(req, "dataSignature");
        JsonNode purchase = MAPPER.createObjectNode();
        try {
            if (data != null && data.trim().startsWith("{")) purchase = MAPPER.readTree(data);
        } catch (IOException e) { throw invalidParams("originalDataJson is not JSON"); }
        if (text(purchase, "developerPayload") != null) payload = text(purchase, "developerPayload");
        String[] owner = payload == null ? null : developerPayloads.get(payload);
        String product = text(purchase, "productId");
        if (product == null && owner != null) product = owner[1];
        String order = text(purchase, "orderId") != null ? text(purchase, "orderId") : data;
        if (owner == null || !owner[0].equals(c.user().id) || product == null || !GEM_PRODUCTS.containsKey(product)) {
            throw illegalArgument("unknown developer payload or product");
        }
        if (order == null) throw invalidParams("no order id");
        if (creditedOrders.add(order)) c.user().gems += GEM_PRODUCTS.get(product);
        return obj("queryInventoryItems", false, "inventoryItems", arr(gemItem(c.user())));
    }

    // ---- uploads, objects and content --------------------------------------------------------

    /** Credentials last as long as the login; the app caches them for 18 h at most. */
    private JsonNode getS3UploadInfo(Call c) {
        Session s = c.session;
        if (s.s3Token == null) {
            s.s3Token = secret();
            s.s3AccessKey = "AK" + secret().substring(0, 18).toUpperCase(Locale.ROOT);
            s.s3Secret = secret();
        }
        return obj("bucketName", "media", "objectPrefix", "u/" + c.user().id + "/",
                "awsTemporaryToken", obj("accessKeyId", s.s3AccessKey, "secretAccessKey", s.s3Secret,
                        "sessionToken", s.s3Token, "expirationDate", System.currentTimeMillis() + 86_400_000L));
    }

    /** The secret for the credentials (session token, access key) of a live login, or null. */
    synchronized String s3Secret(String s3Token, String accessKey) {
        for (Session s : sessions.values()) {
            if (s3Token != null && s3Token.equals(s.s3Token) && s.s3AccessKey.equals(accessKey)) return s.s3Secret;
        }
        return null;
    }

    synchronized void putObject(String bucket, String key, String contentType, byte[] data) {
        objects.put(bucket + "/" + key, new StoredObject(contentType, data));
    }

    synchronized StoredObject getObject(String bucket, String key) { return objects.get(bucket + "/" + key); }
    String objectUrl(String bucket, String key) { return httpBase + "/s3/" + bucket + "/" + key; }

    private void addContent(String id, String file, byte[] data) {
        putObject("content", file, "application/zip", data);
        downloadableContent.add(obj("id", id, "md5Hash", md5(data), "url", objectUrl("content", file)));
    }

    private static byte[] zip(String name, String content) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) { throw new IllegalStateException(e); }
        return bytes.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) s.append(String.format("%02x", b));
            return s.toString();
        } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    // ---- STOMP side --------------------------------------------------------------------------

    private void publish(String destination, String senderId, ObjectNode event) {
        broker.publish(destination, senderId, event.toString());
    }

    private void push(User u, ObjectNode event) { publish(pushChannel(u), null, event); }

    synchronized void announce(String title, String message) {
        publish("/topic/ANNOUNCEMENT", null, obj("type", "pushMessage", "popup", true, "notification", false,
                "sound", false, "vibration", false,
                "contents", obj("default", obj("title", title, "message", message))));
    }

    @Override
    public synchronized String authenticate(String login, String passcode) {
        for (Session s : sessions.values()) if (s.user.id.equals(login) && s.passcode.equals(passcode)) return login;
        return null;
    }

    /** Push channels are private to their user; everything else is open to logged-in users. */
    @Override
    public boolean maySubscribe(String principal, String destination) {
        return !destination.startsWith("/queue/user.") || destination.equals("/queue/user." + principal);
    }

    /** Clients may only talk on signalling channels; pushes and announcements come from us. */
    @Override
    public boolean maySend(String principal, String destination) {
        return destination.startsWith("/topic/match.") || destination.startsWith("/topic/call.");
    }

    @Override
    public synchronized void subscribed(String principal, String destination) {
        User u = users.get(principal);
        if (u != null && u.current != null && u.current.channel.equals(destination)) sendMatchInfoWhenReady(u.current);
    }

    /** A user whose connection dropped while matched leaves the match; the peer gets BYE. */
    @Override
    public synchronized void disconnected(String principal) {
        User u = users.get(principal);
        if (u != null && u.current != null && !broker.subscribers(u.current.channel).contains(u.id)) leaveMatching(u);
    }
}
