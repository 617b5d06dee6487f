/*
 * Exercises SdpUtils' string rewrites on a session description that has one audio and one video
 * section. Each test passes the shared text through one or two rewrites, then checks the payload
 * order on a media line and which attribute lines are left.
 */
package com.torsano.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdpUtilsTest {
    /**
     * Every line except the last ends in CRLF, so the assertions that expect a trailing "\r\n"
     * only match lines that have another line after them. Payload 98 is an rtx tied by apt to 116,
     * and 96 is tied to 100.
     */
    private static final String SDP = "v=0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111 103 104 9\r\n"
            + "a=rtpmap:111 opus/48000/2\r\n"
            + "a=rtpmap:103 ISAC/16000\r\n"
            + "a=rtpmap:104 ISAC/32000\r\n"
            + "a=rtpmap:9 G722/8000\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 100 116 117 96 98\r\n"
            + "a=mid:video\r\n"
            + "a=rtpmap:100 VP8/90000\r\n"
            + "a=rtpmap:116 red/90000\r\n"
            + "a=rtpmap:117 ulpfec/90000\r\n"
            + "a=rtpmap:96 rtx/90000\r\n"
            + "a=fmtp:96 apt=100\r\n"
            + "a=rtpmap:98 rtx/90000\r\n"
            + "a=fmtp:98 apt=116";

    @Test
    public void preferIsacPutsIsac16kThenIsac32kFirstInAudioLine() {
        // Expected result: 103 and 104 move ahead of 111, keeping their order, and 9 stays last.
        String sdp = SdpUtils.preferIsacCodec(SDP);
        assertTrue(sdp, sdp.contains("m=audio 9 UDP/TLS/RTP/SAVPF 103 104 111 9\r\n"));
    }

    @Test
    public void removeRedDropsRedPayloadItsRtxAndTheirLines() {
        String sdp = SdpUtils.removeRedCodec(SDP);
        // 116 goes with its rtx 98, which points at it, while 96 stays because it points at 100.
        assertTrue(sdp, sdp.contains("m=video 9 UDP/TLS/RTP/SAVPF 100 117 96\r\n"));
        assertFalse(sdp.contains("red/90000"));
        assertFalse(sdp.contains("a=rtpmap:98"));
        assertFalse(sdp.contains("apt=116"));
        assertTrue(sdp.contains("a=fmtp:96 apt=100"));
    }

    @Test
    public void removeDefaultCodecDropsUlpfec() {
        // This runs on the output of removeRedCodec, so the expected line lacks 116 and 98 as well
        // as 117.
        String sdp = SdpUtils.removeDefaultCodec(SdpUtils.removeRedCodec(SDP));
        assertTrue(sdp, sdp.contains("m=video 9 UDP/TLS/RTP/SAVPF 100 96\r\n"));
        assertFalse(sdp.contains("ulpfec"));
    }

    @Test
    public void videoBandwidthIsInsertedOnceAfterVideoMid() {
        String sdp = SdpUtils.setVideoBandwidth(SDP, 500);
        assertTrue(sdp.contains("a=mid:video\r\nb=AS:500\r\na=rtpmap:100"));
        // A second call with another value gives back the same string, because a b=AS line already
        // exists and the first bandwidth is kept.
        assertEquals(sdp, SdpUtils.setVideoBandwidth(sdp, 800));
    }

    @Test
    public void lineBreaksAreRemoved() {
        // CR and LF are dropped with nothing in their place, so neighbouring fields run together.
        assertEquals("v=0m=audio 1", SdpUtils.removeLineBreaks("v=0\r\nm=audio 1"));
    }
}
