/*
 * Stand-in replacement of the app's backend for local runs and tests: a small STOMP 1.1 broker
 * over plain TCP (CONNECT/CONNECTED with heart-beats, SUBSCRIBE with receipts and the
 * "sender-id <> 'x'" selector, SEND relayed to subscribers, UNSUBSCRIBE, DISCONNECT).
 */
package com.torsano.stubserver;

import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.*;
import java.util.regex.*;

/**
 * Accepts TCP clients on a daemon thread, then gives each connection a reader thread that parses
 * STOMP frames and a single writer thread that writes them out in order. The Listener decides
 * logins and who may subscribe or send. SEND bodies, and messages passed to publish, are copied to
 * every matching subscription on every open connection. close ends the accept loop, every
 * connection and the heart-beat timer.
 */
final class StompBroker {

    /** What the broker asks of the backend. Called without any broker lock held. */
    interface Listener {
        /** The principal for these credentials, or null to refuse the connection. */
        String authenticate(String login, String passcode);

        boolean maySubscribe(String principal, String destination);

        boolean maySend(String principal, String destination);

        /** After the RECEIPT of a SUBSCRIBE has been queued. */
        void subscribed(String principal, String destination);

        /** After a connection has closed and its subscriptions are gone. */
        void disconnected(String principal);
    }

    /** Heart-beat interval this broker offers and asks for, in ms. */
    private static final int HEART_BEAT_MS = 10_000;
    private static final int MAX_FRAME = 1 << 20;
    private static final byte[] EMPTY = new byte[0];
    private static final Pattern SELECTOR = Pattern.compile("\\s*sender-id\\s*<>\\s*'([^']*)'\\s*");
    static final ThreadFactory DAEMONS = r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    };

    private final ServerSocket server;
    private final Listener listener;
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(DAEMONS);
    private final AtomicLong messageIds = new AtomicLong();

    StompBroker(ServerSocket server, Listener listener) { this.server = server; this.listener = listener; }

    void start() {
        DAEMONS.newThread(() -> {
            while (!server.isClosed()) {
                try {
                    Connection c = new Connection(server.accept());
                    connections.add(c);
                    DAEMONS.newThread(c::run).start();
                } catch (IOException e) {
                    // closed, or one failed accept; the loop condition decides
                }
            }
        }).start();
    }

    int port() { return server.getLocalPort(); }

    void close() {
        closeQuietly(server);
        for (Connection c : connections) c.close();
        timer.shutdownNow();
    }

    /** Sends a MESSAGE to every subscription of destination whose selector admits senderId. */
    void publish(String destination, String senderId, String body) {
        publish(destination, senderId, null, body.getBytes(StandardCharsets.UTF_8));
    }

    private void publish(String destination, String senderId, String contentType, byte[] body) {
        for (Connection c : connections) {
            for (Map.Entry<String, Subscription> e : c.subscriptions.entrySet()) {
                Subscription s = e.getValue();
                boolean excluded = s.excludedSender != null && s.excludedSender.equals(senderId);
                if (s.destination.equals(destination) && !excluded) {
                    c.send("MESSAGE", body, "destination", destination, "subscription", e.getKey(),
                            "message-id", String.valueOf(messageIds.incrementAndGet()), "sender-id", senderId,
                            "content-type", contentType, "content-length", String.valueOf(body.length));
                }
            }
        }
    }

    /** The principals with at least one subscription to destination. */
    Set<String> subscribers(String destination) {
        Set<String> out = new HashSet<>();
        for (Connection c : connections) {
            for (Subscription s : c.subscriptions.values()) if (s.destination.equals(destination)) out.add(c.principal);
        }
        return out;
    }

    private static final class Subscription {
        final String destination, excludedSender;

        Subscription(String destination, String excludedSender) {
            this.destination = destination;
            this.excludedSender = excludedSender;
        }
    }

    private static final class Frame {
        final String command;
        final Map<String, String> headers;
        final byte[] body;

        Frame(String command, Map<String, String> headers, byte[] body) {
            this.command = command;
            this.headers = headers;
            this.body = body;
        }
    }

    private final class Connection {
        final Socket socket;
        final InputStream in;
        final OutputStream out;
        /** Writes go through one thread per connection, so a slow reader never blocks a caller. */
        final ExecutorService writer = Executors.newSingleThreadExecutor(DAEMONS);
        final Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();
        volatile String principal;
        /** Set once the connection is to end: later frames and writes are dropped. */
        volatile boolean closing;
        ScheduledFuture<?> heartBeat;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.in = new BufferedInputStream(socket.getInputStream());
            this.out = socket.getOutputStream();
        }

        void run() {
            try {
                for (Frame f = read(); f != null && !closing; f = read()) handle(f);
            } catch (IOException | RuntimeException e) {
                // dropped, timed out or malformed: the connection ends
            } finally {
                closeAfterWrites();
            }
        }

        void handle(Frame f) throws IOException {
            String dest = f.headers.get("destination");
            if (principal == null) {
                if (!f.command.equals("CONNECT") && !f.command.equals("STOMP")) {
                    error("not connected");
                } else {
                    connect(f);
                }
                return;
            }
            switch (f.command) {
                case "SUBSCRIBE":
                    String id = f.headers.get("id"), selector = f.headers.get("selector");
                    Matcher m = selector == null ? null : SELECTOR.matcher(selector);
                    if (dest == null || id == null) {
                        error("SUBSCRIBE needs destination and id");
                    } else if (m != null && !m.matches()) {
                        error("unsupported selector: " + selector);
                    } else if (!listener.maySubscribe(principal, dest)) {
                        error("not allowed to subscribe to " + dest);
                    } else {
                        subscriptions.put(id, new Subscription(dest, m == null ? null : m.group(1)));
                        receipt(f);
                        listener.subscribed(principal, dest);
                    }
                    break;
                case "UNSUBSCRIBE":
                    // UNSUBSCRIBE must carry an id in STOMP 1.1, but a frame without one gets no
                    // ERROR here: the lookup key becomes "null", nothing is normally removed, and
                    // any receipt is still sent.
                    subscriptions.remove(String.valueOf(f.headers.get("id")));
                    receipt(f);
                    break;
                case "SEND":
                    if (dest == null || !listener.maySend(principal, dest)) {
                        error("not allowed to send to " + dest);
                    } else {
                        publish(dest, f.headers.get("sender-id"), f.headers.get("content-type"), f.body);
                        receipt(f);
                    }
                    break;
                case "DISCONNECT":
                    receipt(f);
                    closeAfterWrites();
                    break;
                default:
                    // ACK, NACK, BEGIN, COMMIT and ABORT are STOMP 1.1 commands, but here they
                    // land in this branch: an ERROR is sent and the connection closes. The ack
                    // header of SUBSCRIBE is never read, so every subscription acts as ack:auto.
                    error("unsupported command " + f.command);
            }
        }

        /** Checks version and credentials, then negotiates heart-beats as STOMP 1.1 says. */
        void connect(Frame f) throws IOException {
            String versions = f.headers.get("accept-version");
            // Under the STOMP standard, a CONNECT without accept-version comes from a 1.0 client.
            // Here the check is skipped for such a frame, and the client is still answered as 1.1.
            if (versions != null && !versions.matches("(.*,)?1\\.1(,.*)?")) {
                error("only STOMP 1.1 is supported");
                return;
            }
            String who = listener.authenticate(f.headers.get("login"), f.headers.get("passcode"));
            if (who == null) {
                error("bad login or passcode");
                return;
            }
            principal = who;
            String[] beat = f.headers.getOrDefault("heart-beat", "0,0").split(",");
            long clientSends = Long.parseLong(beat[0].trim()), clientWants = Long.parseLong(beat[1].trim());
            long outgoing = clientWants == 0 ? 0 : Math.max(HEART_BEAT_MS, clientWants);
            long incoming = clientSends == 0 ? 0 : Math.max(HEART_BEAT_MS, clientSends);
            if (outgoing > 0) {
                heartBeat = timer.scheduleAtFixedRate(() -> write(new byte[]{'\n'}), outgoing, outgoing,
                        TimeUnit.MILLISECONDS);
            }
            if (incoming > 0) socket.setSoTimeout((int) (incoming * 2)); // read() then fails on silence
            send("CONNECTED", EMPTY, "version", "1.1", "heart-beat", HEART_BEAT_MS + "," + HEART_BEAT_MS,
                    "server", "torsano-stub");
        }

        void receipt(Frame f) {
            if (f.headers.containsKey("receipt")) send("RECEIPT", EMPTY, "receipt-id", f.headers.get("receipt"));
        }

        /** ERROR ends the connection once the frame is written. */
        void error(String message) {
            send("ERROR", EMPTY, "message", message);
            closeAfterWrites();
        }

        /** Queues a frame; headers are name/value pairs, and pairs with a null value are left out. */
        void send(String command, byte[] body, String... headers) {
            StringBuilder s = new StringBuilder(command).append('\n');
            for (int i = 0; i < headers.length; i += 2) {
                if (headers[i + 1] == null) continue;
                boolean plain = command.equals("CONNECTED"); // the one frame STOMP 1.1 does not escape
                s.append(headers[i]).append(':').append(plain ? headers[i + 1] : escape(headers[i + 1])).append('\n');
            }
            byte[] head = s.append('\n').toString().getBytes(StandardCharsets.UTF_8);
            byte[] frame = Arrays.copyOf(head, head.length + body.length + 1); // ends with NUL
            System.arraycopy(body, 0, frame, head.length, body.length);
            write(frame);
        }

        void write(byte[] bytes) {
            if (closing) return;
            try {
                writer.execute(() -> {
                    try {
                        out.write(bytes);
                        out.flush();
                    } catch (IOException e) { close(); }
                });
            } catch (RejectedExecutionException e) {
                // closed meanwhile
            }
        }

        /** Closes once everything queued so far has been written. */
        void closeAfterWrites() {
            closing = true;
            try {
                writer.execute(this::close);
            } catch (RejectedExecutionException e) { close(); }
        }

        void close() {
            closing = true;
            if (!connections.remove(this)) return;
            subscriptions.clear();
            if (heartBeat != null) heartBeat.cancel(false);
            writer.shutdown();
            closeQuietly(socket);
            if (principal != null) listener.disconnected(principal);
        }

        Frame read() throws IOException {
            String command;
            do {
                command = line(true);
                if (command == null) return null;
            } while (command.isEmpty()); // heart-beats between frames
            boolean escaped = !command.equals("CONNECT") && !command.equals("STOMP");
            Map<String, String> headers = new LinkedHashMap<>();
            for (String l = line(false); !l.isEmpty(); l = line(false)) {
                int i = l.indexOf(':');
                if (i < 0) throw new IOException("bad header line: " + l);
                String k = l.substring(0, i), v = l.substring(i + 1);
                headers.putIfAbsent(escaped ? unescape(k) : k, escaped ? unescape(v) : v); // first one wins
            }
            String length = headers.get("content-length");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (length != null) {
                int n = Integer.parseInt(length.trim());
                if (n < 0 || n > MAX_FRAME) throw new IOException("frame too large");
                for (int i = 0; i < n; i++) body.write(next());
                if (next() != 0) throw new IOException("frame not NUL-terminated");
            } else {
                for (int c = next(); c != 0; c = next()) {
                    if (body.size() >= MAX_FRAME) throw new IOException("frame too large");
                    body.write(c);
                }
            }
            return new Frame(command, headers, body.toByteArray());
        }

        private int next() throws IOException {
            int c = in.read();
            if (c < 0) throw new EOFException();
            return c;
        }

        /** One line without its EOL; null at a clean end of stream if allowed. */
        private String line(boolean endAllowed) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int c = in.read(); c != '\n'; c = in.read()) {
                if (c < 0) {
                    if (endAllowed && b.size() == 0) return null;
                    throw new EOFException();
                }
                if (b.size() >= MAX_FRAME) throw new IOException("line too long");
                b.write(c);
            }
            String s = new String(b.toByteArray(), StandardCharsets.UTF_8);
            return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
        }
    }

    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static String escape(String s) { return s.replace("\\", "\\\\").replace("\n", "\\n").replace(":", "\\c"); }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                out.append(n == 'n' ? '\n' : n == 'c' ? ':' : n);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
