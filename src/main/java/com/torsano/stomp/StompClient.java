/*
 * Runs a STOMP client over a Netty TCP or TLS connection. connect() builds a pipeline ending in
 * ConnectHandler, which sends CONNECT once the socket is active and completes the returned promise
 * when CONNECTED arrives. At that point it stores the channel and replaces itself with
 * FrameHandler. After that, writeFrame and sendWithReceipt send frames, and incoming frames go
 * through processFrame. RECEIPT frames complete promises kept in a shared map keyed by receipt id.
 * ERROR frames and bad receipts record a single failure that blocks further writes. Other frames
 * go to the listener on callbackExecutor. Callers must wait for the connect future before sending,
 * and disconnect fails any receipts still pending.
 */
package com.torsano.stomp;

import com.torsano.util.Logger;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.stomp.DefaultStompFrame;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.handler.codec.stomp.StompSubframeAggregator;
import io.netty.handler.codec.stomp.StompSubframeDecoder;
import io.netty.handler.codec.stomp.StompSubframeEncoder;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.ssl.SslHandler;
import io.netty.util.AsciiString;
import io.netty.util.HashedWheelTimer;
import io.netty.util.Timeout;
import io.netty.util.Timer;
import io.netty.util.concurrent.EventExecutor;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.FutureListener;
import io.netty.util.concurrent.ImmediateEventExecutor;
import io.netty.util.concurrent.Promise;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;

public class StompClient {

    private static final String logTag = StompClient.class.getSimpleName();

    /**
     * Remote endpoint; its scheme picks plain TCP or TLS, and its host and port are used for both
     * the socket and the TLS engine.
     */
    private URI uri;
    /**
     * Optional local bind address; when null the operating system chooses the local address and
     * port.
     */
    private URI localUri;
    /**
     * Value of the host header in CONNECT, taken from the URI host.
     */
    private String host;
    /**
     * Sent as accept-version in CONNECT; a null value omits the header.
     */
    private String version = "1.1";
    private String login;
    private String passcode;
    /**
     * Requested heart-beat interval in milliseconds; it is sent only when positive.
     */
    private int heartBeat;
    /**
     * Extra CONNECT headers, applied after the standard ones, so a key with the same name replaces
     * the standard value.
     */
    private Properties headers;
    private EventLoopGroup eventLoopGroup;
    /**
     * True only when connect() created the group itself; only then is the group shut down when the
     * channel closes.
     */
    private boolean ownsEventLoopGroup;
    private Class<? extends Channel> channelClass;
    /**
     * Creates every promise and future this client returns; it defaults to ImmediateEventExecutor,
     * so listeners run on whichever thread completes them.
     */
    private EventExecutor eventExecutor;
    /**
     * Runs listener callbacks for incoming frames and failures.
     */
    private Executor callbackExecutor;
    private boolean logging = false;
    /**
     * Set only when CONNECTED arrives and cleared by disconnect; checkState and writeFrame depend
     * on it being non-null.
     */
    private Channel channel;
    /**
     * Set by disconnect and by every failed-handshake path before the channel closes, so
     * channelInactive does not report those closes as "peer disconnected".
     */
    private boolean closed = false;
    private FutureListener<StompFrame> listener;
    /**
     * First error seen after connecting; once set, writeFrame and sendWithReceipt return failed
     * futures without touching the channel.
     */
    private Throwable failure;

    /**
     * Receipts waiting for a reply, keyed by receipt id. Every access synchronizes on the map
     * because callers, the I/O thread and the timer all reach it.
     */
    private final HashMap<String, PendingReceipt> receipts = new HashMap<>();
    private final AtomicLong receiptCounter = new AtomicLong();
    /**
     * Drives the 10-second receipt timeouts; FrameHandler stops it when the channel goes inactive.
     */
    private final Timer timer = new HashedWheelTimer();
    /**
     * TLS context; when none is set, the JVM default is loaded and cached here on the first TLS
     * connect.
     */
    private SSLContext sslContext;

    public StompClient() {
    }

    public StompClient(URI uri) {
        assert uri != null : "URI should not be null.";
        this.uri = uri;
        // The host header defaults to the URI's host.
        host = uri.getHost();
    }

    public StompClient(String uri) throws URISyntaxException {
        this(new URI(uri));
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    /**
     * A value of zero or less disables the heart-beat header.
     */
    public void setHeartBeat(int msec) {
        this.heartBeat = msec;
    }

    public void setLogging(boolean value) {
        logging = value;
    }

    /**
     * Fills in defaults for the group, channel class and executors, then checks the scheme and
     * starts an asynchronous connect. The returned future fails if the TCP connect fails or if the
     * handshake ends without CONNECTED. It succeeds with the CONNECTED frame. Any exception thrown
     * while setting up, such as an unsupported scheme, comes back as a failed future rather than
     * being thrown.
     */
    public Future<StompFrame> connect() {
        try {
            Logger.logDebug(logTag, "STOMP connect start");
            if (eventLoopGroup == null) {
                ownsEventLoopGroup = true;
                eventLoopGroup = new NioEventLoopGroup();
            }
            if (channelClass == null) {
                channelClass = NioSocketChannel.class;
            }
            if (eventExecutor == null) {
                eventExecutor = ImmediateEventExecutor.INSTANCE;
            }
            if (callbackExecutor == null) {
                callbackExecutor = ImmediateEventExecutor.INSTANCE;
            }
            Logger.logDebug(logTag, "check executor complete");
            boolean useSSL;
            String scheme = uri.getScheme();
            if ("tcp".equals(scheme)) {
                useSSL = false;
            } else if ("ssl".equals(scheme) || "tls".equals(scheme)) {
                useSSL = true;
            } else {
                // For example, a "ws" URI ends here, and the catch block below turns the exception
                // into a failed future.
                throw new Exception("Unsupported URI scheme '" + scheme + "'");
            }
            Logger.logDebug(logTag, "set useSSL complete");
            // Created before the bootstrap so that the pipeline's ConnectHandler and the connect
            // listener below complete the same promise.
            Promise<StompFrame> connectPromise = eventExecutor.newPromise();
            Logger.logDebug(logTag, "create bootstrap");
            Bootstrap bootstrap = new Bootstrap();
            Logger.logDebug(logTag, "set bootstrap option");
            bootstrap.group(eventLoopGroup);
            bootstrap.channel(channelClass);
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
            bootstrap.option(ChannelOption.TCP_NODELAY, true);
            // Limits only the TCP connect; the wait for CONNECTED has its own 10-second timer in
            // ConnectHandler.
            bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000);
            final boolean ssl = useSSL;  // needs to be final to be used in the anon class below.
            bootstrap.handler(new ChannelInitializer() {
                @Override
                public void initChannel(Channel channel) throws Exception {
                    initPipeline((SocketChannel) channel);
                }

                public void initPipeline(SocketChannel channel) throws Exception {
                    if (ownsEventLoopGroup) {
                        // Ties the lifetime of a group this client created to this channel.
                        channel.closeFuture().addListener(future -> eventLoopGroup.shutdownGracefully());
                    }
                    ChannelPipeline pipeline = channel.pipeline();
                    if (ssl) {
                        Logger.logInfo(logTag, "SSL enabled (added SslHandler to pipeline)");
                        if (sslContext == null) {
                            // Setup the default JVM SSL Context if one was not provided.
                            sslContext = SSLContext.getDefault();
                        }
                        SSLEngine engine = sslContext.createSSLEngine(uri.getHost(), uri.getPort());
                        engine.setUseClientMode(true);
                        SSLParameters sslParameters = engine.getSSLParameters();
                        // The "HTTPS" algorithm makes the handshake check the server certificate
                        // against the URI host.
                        sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                        engine.setSSLParameters(sslParameters);
                        // Added first, so inbound bytes are decrypted before the STOMP decoder
                        // sees them and encoded frames are encrypted last on the way out.
                        pipeline.addLast(new SslHandler(engine));
                    }
                    if (logging) {
                        pipeline.addLast("logger", new LoggingHandler(LogLevel.INFO));
                    }
                    pipeline.addLast("decoder", new StompSubframeDecoder());
                    pipeline.addLast("encoder", new StompSubframeEncoder());
                    // Joins decoded subframes into whole StompFrame objects, with a content limit
                    // of 65536 bytes.
                    pipeline.addLast("aggregator", new StompSubframeAggregator(1024 * 64));
                    // Last in the pipeline, so it receives only complete aggregated frames.
                    pipeline.addLast(new ConnectHandler(connectPromise));
                }
            });
            InetSocketAddress remote = new InetSocketAddress(uri.getHost(), uri.getPort());
            InetSocketAddress local = (localUri != null ? new InetSocketAddress(localUri.getHost(), localUri.getPort()) : null);
            Logger.logDebug(logTag, "connecting... to " + uri.getHost() + ":" + uri.getPort());
            // This listener handles only connect failure; success is reported later by
            // ConnectHandler. tryFailure has no effect if the promise is already done.
            bootstrap.connect(remote, local).addListener(future -> {
                if (!future.isSuccess()) {
                    connectPromise.tryFailure(future.cause());
                }
            });
            return connectPromise;
        } catch (Throwable e) {
            Logger.logDebugWithThrowable(logTag, "Stomp exception occured", e);
            return eventExecutor.newFailedFuture(e);
        }
    }

    public void setListener(FutureListener<StompFrame> listener) {
        this.listener = listener;
    }

    /**
     * Marks the client closed before closing the channel, so channelInactive treats the close as
     * expected. It also fails pending receipts with ClosedChannelException. onComplete runs after
     * the close finishes. Because channel is nulled, a second call throws "not connected" from
     * checkState.
     */
    public void disconnect(final Runnable onComplete) {
        checkState(true);
        closed = true;
        failPendingReceipts(new ClosedChannelException());
        if (channel != null) {
            channel.close().addListener(future -> {
                Logger.logInfo(logTag, "closed");
                if (onComplete != null) {
                    onComplete.run();
                }
            });
            // Cleared at once rather than in the close listener, so isConnected turns false and
            // later writes throw right away.
            channel = null;
        }
    }

    /**
     * Ids count up from "1" and are unique for the life of this client, across threads.
     */
    public String nextReceiptId() {
        return Long.toString(receiptCounter.incrementAndGet());
    }

    /**
     * Sends the frame with a fresh receipt header, replacing any existing one, and returns a
     * promise. The promise succeeds with the matching RECEIPT frame. It fails after 10 seconds, on
     * a write error, or when the client fails or disconnects. On success the caller holds one
     * reference to the frame.
     */
    public Future<StompFrame> sendWithReceipt(StompFrame frame) {
        checkState(false);
        if (failure != null) {
            return eventExecutor.newFailedFuture(failure);
        }
        String receiptId = nextReceiptId();
        final Promise<StompFrame> promise = eventExecutor.newPromise();
        final Timeout timeout = timer.newTimeout(t -> promise.tryFailure(new TimeoutException("timed out: no receipt received")), 10000, TimeUnit.MILLISECONDS);
        final PendingReceipt pending = new PendingReceipt(promise, timeout);
        // Registered before writing, so a receipt that arrives immediately is still found by
        // processFrame.
        synchronized (receipts) {
            receipts.put(receiptId, pending);
        }
        frame.headers().set(StompHeaders.RECEIPT, receiptId);
        writeFrame(frame).addListener(f -> {
            if (!f.isSuccess()) {
                // Cancels the timer so it does not try to fail an already-failed promise later.
                timeout.cancel();
                promise.tryFailure(f.cause());
            }
        });
        return promise;
    }

    /**
     * Writes and flushes one frame and returns Netty's write future. It throws
     * IllegalStateException if the client is closed or not yet connected.
     */
    public Future<Void> writeFrame(StompFrame frame) {
        checkState(false);
        if (failure != null) {
            return eventExecutor.newFailedFuture(failure);
        }
        // Only SEND frames get an automatic content-length; for example, a 5-byte body yields "5".
        // A header the caller set is kept.
        if (StompCommand.SEND.equals(frame.command()) && !frame.headers().contains(StompHeaders.CONTENT_LENGTH)) {
            String length = Integer.toString(frame.content().readableBytes());
            frame.headers().set(StompHeaders.CONTENT_LENGTH, length);
        }
        return channel.writeAndFlush(frame);
    }

    public boolean isConnected() {
        return channel != null && !closed;
    }

    /**
     * Headers are added in a fixed order, with the user's extra headers last, so each set() of an
     * existing key overrides the earlier value.
     */
    private StompFrame buildConnectFrame() {
        StompFrame frame = new DefaultStompFrame(StompCommand.CONNECT);
        if (version != null) {
            frame.headers().set(StompHeaders.ACCEPT_VERSION, version);
        }
        if (host != null) {
            frame.headers().set(StompHeaders.HOST, host);
        }
        if (login != null) {
            frame.headers().set(StompHeaders.LOGIN, login);
        }
        if (passcode != null) {
            frame.headers().set(StompHeaders.PASSCODE, passcode);
        }
        if (heartBeat > 0) {
            // The first number 0 tells the server this client sends no heart-beats; the second
            // asks for one every heartBeat ms. For example, 5000 gives "0,5000". Locale.ROOT keeps
            // the digits ASCII.
            frame.headers().set(StompHeaders.HEART_BEAT, String.format(Locale.ROOT, "0,%s", heartBeat));
        }
        if (headers != null) {
            for (Map.Entry<Object, Object> entry : headers.entrySet()) {
                AsciiString key = new AsciiString(entry.getKey().toString());
                frame.headers().set(key, entry.getValue().toString());
            }
        }
        return frame;
    }

    /**
     * Called on the I/O thread for every frame after CONNECTED.
     */
    private void processFrame(StompFrame frame) {
        Logger.logDebug(logTag, "processStompFrame frame: " + frame.command());
        switch (frame.command()) {
            case RECEIPT:
                String id = frame.headers().getAsString(StompHeaders.RECEIPT_ID);
                if (id != null) {
                    PendingReceipt pending;
                    synchronized (receipts) {
                        pending = receipts.remove(id);
                    }
                    if (pending != null) {
                        pending.timeout.cancel();
                        // SimpleChannelInboundHandler releases the frame when channelRead0
                        // returns, so an extra reference is taken for the promise. It is given
                        // back if the promise was already completed, for example by its timeout.
                        frame.retain();
                        if (!pending.promise.trySuccess(frame)) {
                            frame.release();
                        }
                    } else {
                        // A receipt id that was never issued, or was already cleared, is treated
                        // as a fatal error for the whole client.
                        handleFailure(new IOException("Stomp Response without a valid receipt id: " + id + " for frame " + frame));
                    }
                } else {
                    handleFailure(new IOException("Stomp Response with no receipt id: " + frame));
                }
                break;
            case ERROR:
                String error = frame.headers().getAsString(StompHeaders.MESSAGE);
                // An ERROR frame after connecting is fatal: pending receipts fail and later writes
                // are refused.
                handleFailure(new IOException("Received an error: " + error));
                break;
            default:
                dispatchToListener(frame);
                break;
        }
    }

    /**
     * Hands the frame to the listener on callbackExecutor. It returns false, and the frame is not
     * delivered, when no listener is set. The extra reference taken here keeps the frame alive
     * after the inbound handler releases it, and it passes to the listener.
     */
    private boolean dispatchToListener(StompFrame frame) {
        if (listener != null) {
            frame.retain();
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.operationComplete(eventExecutor.newSucceededFuture(frame));
                    } catch (Exception e) {
                        // An exception thrown by the listener becomes a client failure.
                        handleFailure(e);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Only the first error is recorded and acted on: it fails pending receipts and sends the
     * listener one failed future. Later errors are only logged.
     */
    private void handleFailure(final Throwable error) {
        Logger.logError(logTag, "processFailure error: " + error);
        if ((this.failure == null)) {
            this.failure = error;
            failPendingReceipts(failure);
            if (listener != null) {
                callbackExecutor.execute(() -> {
                    try {
                        listener.operationComplete(eventExecutor.newFailedFuture(this.failure));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }

    private void failPendingReceipts(Throwable error) {
        final ArrayList<PendingReceipt> values;
        synchronized (receipts) {
            // Copies and clears under the lock, then completes the promises outside it, so their
            // listeners run without holding the lock.
            values = new ArrayList<>(receipts.values());
            receipts.clear();
        }
        for (PendingReceipt p : values) {
            p.timeout.cancel();
            p.promise.tryFailure(error);
        }
    }

    /**
     * With connected=true only the channel check applies; disconnect uses this so it works after a
     * failure but not before connecting.
     */
    private void checkState(boolean connected) {
        if (!connected && closed) {
            throw new IllegalStateException("closed");
        }
        if (channel == null) {
            throw new IllegalStateException("not connected");
        }
    }

    /**
     * Holds one receipt's promise together with the timer that fails it, so either side can cancel
     * or complete the other.
     */
    private class PendingReceipt {
        public final Promise<StompFrame> promise;
        public final Timeout timeout;

        PendingReceipt(Promise<StompFrame> promise, Timeout timeout) {
            this.promise = promise;
            this.timeout = timeout;
        }
    }

    /**
     * Handles the connection only until the first frame arrives. That frame decides the connect
     * promise: CONNECTED succeeds, while ERROR, any other frame, an exception, a peer close or 10
     * seconds without a frame fail it.
     */
    private final class ConnectHandler extends SimpleChannelInboundHandler {

        private final Promise<StompFrame> connectPromise;
        /**
         * Set by any first frame, even ERROR, so the timeout does not also fire.
         */
        private boolean frameReceived = false;
        private Future<?> connectTimeout;

        private ConnectHandler(Promise<StompFrame> connectPromise) {
            this.connectPromise = connectPromise;
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
            handleFrame(ctx, (StompFrame) msg);
        }

        @Override
        public void channelActive(final ChannelHandlerContext ctx) throws Exception {
            Logger.logInfo(logTag, "connected to " + uri.getHost() + ":" + uri.getPort());
            // The handshake begins as soon as the socket is active.
            ctx.writeAndFlush(buildConnectFrame());

            // Runs on the channel's event loop, the same thread as handleFrame, so frameReceived
            // needs no locking.
            connectTimeout = ctx.executor().schedule(() -> {
                if (!frameReceived) {
                    Logger.logDebug(logTag, "read timed out (NO CONNECTED frame)");
                    closed = true;
                    ctx.channel().close();
                    connectPromise.tryFailure(new IOException("read timed out (NO CONNECTED frame)"));
                }
            }, 10000, TimeUnit.MILLISECONDS);
        }

        protected void handleFrame(ChannelHandlerContext ctx, StompFrame frame) throws Exception {
            frameReceived = true;
            if (connectTimeout != null) {
                connectTimeout.cancel(false);
                connectTimeout = null;
            }
            switch (frame.command()) {
                case ERROR:
                    Logger.logDebug(logTag, "ERROR");
                    String error = frame.headers().getAsString(StompHeaders.MESSAGE);
                    closed = true;
                    ctx.channel().close();
                    connectPromise.tryFailure(new IOException("Could not connect: " + error));
                    break;
                case CONNECTED:
                    Logger.logDebug(logTag, "CONNECTED");
                    // Publishing the channel here is what lets writeFrame and sendWithReceipt
                    // work.
                    channel = ctx.channel();
                    // Later frames go through FrameHandler to processFrame; remove returns the
                    // pipeline, so the new handler takes the same last position.
                    ctx.pipeline().remove(this).addLast(new FrameHandler());
                    // Keeps the CONNECTED frame alive for the connect promise's holder after this
                    // handler releases it.
                    frame.retain();
                    connectPromise.trySuccess(frame);
                    break;
                default:
                    Logger.logError(logTag, "UNEXPECTED FRAME: " + frame);
                    closed = true;
                    ctx.channel().close();
                    connectPromise.tryFailure(new IOException("failed to connect. unexpected frame: " + frame.toString()));
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            Logger.logInfoWithThrowable(logTag, "exception during connect", cause);
            closed = true;
            ctx.channel().close();
            connectPromise.tryFailure(cause);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            Logger.logDebug(logTag, "channelInactive");
            // If this client did not close the channel, the server dropped it during the
            // handshake.
            if (!closed) {
                Logger.logError(logTag, "peer disconnected");
                connectPromise.tryFailure(new IOException("peer disconnected"));
            }
        }
    }

    /**
     * Forwards each frame to processFrame and turns exceptions and unexpected closes into client
     * failures.
     */
    private final class FrameHandler extends SimpleChannelInboundHandler {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
            handleFrame(ctx, (StompFrame) msg);
        }

        protected void handleFrame(ChannelHandlerContext ctx, StompFrame frame) throws Exception {
            processFrame(frame);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            Logger.logInfoWithThrowable(logTag, "exception caught", cause);
            handleFailure(cause);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            Logger.logDebug(logTag, "channelInactive");
            // Stops the receipt timer when the connection ends; timeouts still pending no longer
            // fire.
            timer.stop();
            // A close started by disconnect has already set closed, so only closes from the server
            // are reported as failures.
            if (!closed) {
                Logger.logError(logTag, "peer disconnected");
                handleFailure(new IOException("peer disconnected"));
            }
        }
    }

}
