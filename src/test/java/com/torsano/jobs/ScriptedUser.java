/*
 * Acts as an independent second user against the same server. The constructor builds its own
 * JSON-RPC client on the /json endpoint with a private cookie store, signs up or logs in, and
 * subscribes to the user's push channel before returning. service hands out dynamic proxies of the
 * app's service interfaces whose calls go out through that client. broker lazily creates the
 * single STOMP connection shared by all subscriptions. Each listened destination gets a queue
 * filled by its subscription, and await drains that queue while running the main looper, because
 * the broker delivers on the test's main thread. close disposes the subscriptions, then the
 * broker.
 */
package com.torsano.jobs;

import static org.robolectric.Shadows.shadowOf;

import com.dramezo.api.dto.FacebookLoginRequest2;
import com.dramezo.api.dto.FacebookSignUpRequest;
import com.dramezo.api.dto.LocaleInfo;
import com.dramezo.api.dto.LoginResponse;
import com.dramezo.api.service.AccountService;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.TextNode;
import com.googlecode.jsonrpc4j.DefaultExceptionResolver;
import com.googlecode.jsonrpc4j.MultipleExceptionResolver;
import com.googlecode.jsonrpc4j.ReflectionUtil;
import com.torsano.network.StompBroker;
import com.torsano.util.jsonrpc.JsonRpcErrorResolver;
import com.torsano.util.jsonrpc.JsonRpcHttpClient;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.CookieManager;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.CompositeDisposable;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

/**
 * A second user beside the app under test, scripted through the app's own JSON-RPC client
 * (util.jsonrpc.JsonRpcHttpClient with the app's service interfaces) and its own STOMP client
 * (network.StompBroker on LoginResponse.stompBrokerInfo). Each user keeps its own session cookie,
 * apart from the app's. Its push channel is subscribed at login.
 *
 * <pre>
 *   ScriptedUser bob = ScriptedUser.signUp(server.baseUrl(), "fb-bob", "bobby");
 *   bob.service(MatchService.class).matchRandom(...);
 *   JsonNode push = bob.awaitPush("messageReceived", 10_000);
 *   bob.close();
 * </pre>
 */
public final class ScriptedUser implements AutoCloseable {
    /**
     * Unknown properties are ignored, so responses carrying fields the DTOs lack still parse.
     */
    private static final ObjectMapper MAPPER =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** The server's answer to this user's login or sign-up. */
    public final LoginResponse login;
    private final JsonRpcHttpClient client;
    private StompBroker broker;
    /**
     * Maps each destination to the queue its subscription fills; listen checks key presence to
     * subscribe only once.
     */
    private final Map<String, BlockingQueue<JsonNode>> channels = new ConcurrentHashMap<>();
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    private ScriptedUser(String baseUrl, boolean signUp, String facebookId, String azarId) throws Exception {
        client = new JsonRpcHttpClient(MAPPER, new URL(baseUrl + "/json"), new HashMap<>());
        // Errors in the server's reply are resolved by the app's resolver first and the library
        // default second, so a failed call throws to the caller.
        client.setExceptionResolver(new MultipleExceptionResolver(JsonRpcErrorResolver.INSTANCE,
                DefaultExceptionResolver.INSTANCE));
        // The app's client shares ApiManager's cookie store; this user gets a store of its own.
        Field http = JsonRpcHttpClient.class.getDeclaredField("httpClient");
        http.setAccessible(true);
        http.set(client, ((OkHttpClient) http.get(client)).newBuilder()
                .cookieJar(new JavaNetCookieJar(new CookieManager())).build());
        AccountService account = service(AccountService.class);
        String token = "token-" + facebookId;
        LocaleInfo locale = new LocaleInfo("en", "US");
        // Sign-up and login send the same token, id, locale and device name, so a user signed up
        // here can later come back through login(baseUrl, facebookId).
        login = signUp
                ? account.signUpWithFacebook(new FacebookSignUpRequest(token, facebookId, locale, null,
                        "device-" + facebookId, "UTC", 1, null, null, null, 1990, null, null, azarId))
                : account.loginWithFacebook2(new FacebookLoginRequest2(token, facebookId, locale, null,
                        "device-" + facebookId, "UTC", 1, null, null, false, null));
        // Subscribing inside the constructor means pushes sent right after construction already
        // land in the queue.
        listen(login.getPushChannelName());
    }

    /** Signs up a Facebook identity (born 1990) with the given user name; an existing identity just logs in. */
    public static ScriptedUser signUp(String baseUrl, String facebookId, String azarId) throws Exception {
        return new ScriptedUser(baseUrl, true, facebookId, azarId);
    }

    /** Logs in an existing Facebook identity; an unknown one throws BadCredentialsException("username_not_found"). */
    public static ScriptedUser login(String baseUrl, String facebookId) throws Exception {
        return new ScriptedUser(baseUrl, false, facebookId, null);
    }

    public String userId() {
        return login.getUserId();
    }

    /** A proxy of one of the app's service interfaces (com.dramezo.api.service) that calls as this user. */
    public <T> T service(Class<T> type) {
        // Calls to Object's own methods, such as toString or equals, run on this ScriptedUser and
        // never reach the server. Every other call becomes an RPC named after the method, with
        // System.nanoTime as the request id.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
                method.getDeclaringClass() == Object.class ? method.invoke(this, args)
                        : client.invokeRpc(method.getName(), ReflectionUtil.parseArguments(method, args),
                        method.getGenericReturnType(), new HashMap<>(), Long.toString(System.nanoTime()))));
    }

    /** This user's STOMP client (the app's StompBroker on its stompBrokerInfo), for sending on a channel. */
    public synchronized StompBroker broker() {
        // Synchronized, so concurrent callers share one broker instead of opening two connections.
        if (broker == null) {
            broker = new StompBroker(login.getStompBrokerInfo());
        }
        return broker;
    }

    /**
     * Subscribes to a destination (once; the push channel is subscribed at login) and returns once
     * the broker has had time to confirm it. senderId, when given, hides this user's own sends.
     */
    public void listen(String destination, String senderId) throws InterruptedException {
        // A second listen on the same destination returns at once, so the senderId given first
        // stays in effect.
        if (channels.containsKey(destination)) {
            return;
        }
        BlockingQueue<JsonNode> queue = new LinkedBlockingQueue<>();
        channels.put(destination, queue);
        // Bodies that don't parse as JSON are kept as a text node, so await can still match them.
        subscriptions.add(broker().subscribe(destination, senderId).subscribe(body -> {
            JsonNode json;
            try {
                json = MAPPER.readTree(body);
            } catch (Exception notJson) {
                json = TextNode.valueOf(body);
            }
            queue.add(json);
        }, error -> { }));
        // The broker hands work to the main thread (the test's), so the main looper runs while waiting.
        long end = System.currentTimeMillis() + 15_000;
        // Waits up to 15 seconds for the connected state, running the main looper in 50 ms slices,
        // and goes on once the time is up even if the state never turns true.
        while (!broker().observeConnectedState().blockingFirst() && System.currentTimeMillis() < end) {
            runMainLooper(50);
        }
        runMainLooper(500); // SUBSCRIBE waits for its RECEIPT
    }

    public void listen(String destination) throws InterruptedException {
        listen(destination, null);
    }

    /** The first message of the given "type" on a listened destination (others are skipped), or null after the timeout. */
    public JsonNode await(String destination, String type, long timeoutMs) throws InterruptedException {
        BlockingQueue<JsonNode> queue = channels.get(destination);
        long end = System.currentTimeMillis() + timeoutMs;
        // left starts at the full timeout and is recomputed from the deadline each round. Each
        // poll waits at most 50 ms, so the looper gets to run between polls.
        for (long left = timeoutMs; left > 0; left = end - System.currentTimeMillis()) {
            runMainLooper(0);
            JsonNode message = queue.poll(Math.min(left, 50), TimeUnit.MILLISECONDS);
            // The type comes from the message's type field. For a text body, path yields a missing
            // node and asText falls back to the whole text, so the text "ping" matches type ping.
            // Non-matching messages are removed from the queue, not kept for a later await. A null
            // type takes the first message.
            if (message != null && (type == null || type.equals(message.path("type").asText(message.asText())))) {
                return message;
            }
        }
        return null;
    }

    /** Runs what was posted to the main looper (the test's thread), for at least the given time. */
    private static void runMainLooper(long ms) throws InterruptedException {
        // A do-while, so the looper is idled at least once even for 0 ms as await asks; each pass
        // sleeps 10 ms, so every call lasts at least that long.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** The first push of the given "type" on this user's push channel, or null after the timeout. */
    public JsonNode awaitPush(String type, long timeoutMs) throws InterruptedException {
        return await(login.getPushChannelName(), type, timeoutMs);
    }

    @Override
    public void close() {
        // Subscriptions are disposed before the broker they were made on.
        subscriptions.dispose();
        if (broker != null) {
            broker.dispose();
        }
    }
}
