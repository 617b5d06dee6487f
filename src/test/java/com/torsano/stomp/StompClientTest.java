/*
 * Runs StompClient against a ServerSocket on the loopback address, which the test drives by hand
 * as the broker. connect() is called before accept(), so the client's background connection is
 * already waiting when accept() blocks. From there each step pairs one client call with one reply:
 * the broker side reads the client's frame with readFrame and answers with send. Futures from
 * connect, sendWithReceipt and the listener queue are awaited with five-second limits, and the
 * socket's read timeout keeps a missing frame from hanging the test.
 */
package com.torsano.stomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.stomp.DefaultStompFrame;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * StompClient's framing and receipt rules against a plain local socket that plays the broker by hand:
 * it reads the client's CONNECT/SUBSCRIBE/SEND frames and answers CONNECTED, RECEIPT and MESSAGE.
 */
@RunWith(RobolectricTestRunner.class)
public class StompClientTest {

    /** Reads one frame up to its NUL, skipping heart-beat newlines before it. */
    private static String readFrame(InputStream in) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int b;
        // The first loop drops LF and CR bytes sent between frames. The second collects bytes
        // until NUL (0) or end of stream (-1), so a closed socket returns whatever was read so
        // far. Bytes are decoded only at the end, which keeps multi-byte UTF-8 characters whole.
        while ((b = in.read()) == '\n' || b == '\r') { }
        while (b > 0) { frame.write(b); b = in.read(); }
        return frame.toString("UTF-8");
    }

    /**
     * Appends the NUL that ends every STOMP frame, and flushes so the client sees the frame at
     * once.
     */
    private static void send(OutputStream out, String frame) throws IOException {
        out.write((frame + "\0").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    @Test
    public void connectsSubscribesWithReceiptAndDeliversMessages() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of one is enough for the single
        // client.
        try (ServerSocket broker = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            StompClient client = new StompClient("tcp://127.0.0.1:" + broker.getLocalPort());
            client.setLogin("user-1");
            client.setPasscode("secret");
            // Checked below as the header heart-beat:0,5000: the client sends no heart-beats and
            // asks the broker for one every 5000 ms.
            client.setHeartBeat(5000);
            BlockingQueue<Future<StompFrame>> delivered = new LinkedBlockingQueue<>();
            // Every delivery reaches the listener as a Future, so the queue collects both MESSAGE
            // frames and connection failures.
            client.setListener(delivered::add);
            Future<StompFrame> connected = client.connect();

            try (Socket socket = broker.accept()) {
                // A read that gets nothing for five seconds throws instead of blocking readFrame
                // forever.
                socket.setSoTimeout(5000);
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                String connect = readFrame(in);
                // Each header is framed by newlines, so it must match a whole header line wherever
                // it sits in the frame; only the command line is tied to the frame's start.
                for (String line : new String[]{"CONNECT\n", "\naccept-version:1.1\n", "\nhost:127.0.0.1\n",
                        "\nlogin:user-1\n", "\npasscode:secret\n", "\nheart-beat:0,5000\n"}) {
                    assertTrue(connect, connect.startsWith(line) || connect.contains(line));
                }
                send(out, "CONNECTED\nversion:1.1\n\n");
                // The CONNECT future completes only after the CONNECTED reply is read.
                assertTrue(connected.await(5, TimeUnit.SECONDS) && connected.isSuccess());
                assertTrue(client.isConnected());

                StompFrame subscribe = new DefaultStompFrame(StompCommand.SUBSCRIBE);
                subscribe.headers().set(StompHeaders.DESTINATION, "/user/queue/a");
                subscribe.headers().set(StompHeaders.ID, "sub-1");
                // sendWithReceipt adds the receipt header itself; the frame built here carries
                // only destination and id.
                Future<StompFrame> receipt = client.sendWithReceipt(subscribe);
                String sub = readFrame(in);
                assertTrue(sub, sub.startsWith("SUBSCRIBE\n"));
                assertTrue(sub, sub.contains("destination:/user/queue/a\n"));
                // The first receipt the client asks for carries id 1, and the future stays open
                // until a RECEIPT with that id arrives.
                assertTrue(sub, sub.contains("receipt:1\n"));
                assertFalse(receipt.isDone());
                send(out, "RECEIPT\nreceipt-id:1\n\n");
                assertTrue(receipt.await(5, TimeUnit.SECONDS) && receipt.isSuccess());

                // A SEND without content-length gets the body's byte count.
                StompFrame message = new DefaultStompFrame(StompCommand.SEND,
                        Unpooled.copiedBuffer("hello wörld", StandardCharsets.UTF_8));
                message.headers().set(StompHeaders.DESTINATION, "/app/x");
                client.writeFrame(message);
                String sent = readFrame(in);
                // "hello wörld" is 11 characters but 12 UTF-8 bytes, because ö takes two, so the
                // header counts bytes.
                assertTrue(sent, sent.startsWith("SEND\n") && sent.contains("content-length:12\n"));

                // content-length:2 covers the body "hi"; send adds the closing NUL.
                send(out, "MESSAGE\ndestination:/user/queue/a\nmessage-id:m1\nsubscription:sub-1\ncontent-length:2\n\nhi");
                Future<StompFrame> got = delivered.poll(5, TimeUnit.SECONDS);
                assertTrue(got.isSuccess());
                assertEquals(StompCommand.MESSAGE, got.getNow().command());
                assertEquals("hi", got.getNow().content().toString(StandardCharsets.UTF_8));

                // A RECEIPT nobody waits for is a broken connection: pending receipts fail with it,
                // the listener hears of it, and later writes fail.
                Future<StompFrame> pending = client.sendWithReceipt(new DefaultStompFrame(StompCommand.UNSUBSCRIBE));
                // Reading the UNSUBSCRIBE off the socket makes sure it was written, with its
                // receipt pending, before the unmatched reply goes out.
                readFrame(in);
                // No receipt the client issued has id 99.
                send(out, "RECEIPT\nreceipt-id:99\n\n");
                assertTrue(pending.await(5, TimeUnit.SECONDS));
                assertTrue(pending.cause() instanceof IOException);
                Future<StompFrame> failure = delivered.poll(5, TimeUnit.SECONDS);
                assertFalse(failure.isSuccess());
                // Once the connection has failed, a write returns a future that is not successful.
                assertFalse(client.writeFrame(new DefaultStompFrame(StompCommand.SEND)).isSuccess());
                client.disconnect(null);
                assertFalse(client.isConnected());
            }
        }
    }

    @Test
    public void anErrorFrameInsteadOfConnectedFailsTheConnect() throws Exception {
        try (ServerSocket broker = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            StompClient client = new StompClient("tcp://127.0.0.1:" + broker.getLocalPort());
            Future<StompFrame> connected = client.connect();
            try (Socket socket = broker.accept()) {
                readFrame(socket.getInputStream());
                send(socket.getOutputStream(), "ERROR\nmessage:bad login\n\n");
                assertTrue(connected.await(5, TimeUnit.SECONDS));
                // What follows "Could not connect: " in the failure is the ERROR frame's message
                // header.
                assertEquals("Could not connect: bad login", connected.cause().getMessage());
                assertFalse(client.isConnected());
            }
        }
        // An unknown scheme fails the future instead of throwing.
        assertFalse(new StompClient("http://127.0.0.1:1").connect().isSuccess());
    }
}
