/*
 * Rewrites SDP session descriptions as plain strings made of CRLF-separated lines. It can add a
 * video bandwidth line, move ISAC payloads to the front of the audio m-line, remove CRLFs, or drop
 * a named video codec along with the payload that points to it through apt. preferIsacCodec uses
 * findFirstGroup to pull payload numbers out of rtpmap lines and moveCodecPayload to reorder the
 * m-line. Both codec-removal methods go through removeCodecByName.
 */
package com.torsano.capture;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SdpUtils {

    /**
     * Wraps JSONObject.put so callers need no checked-exception handling; any JSONException is
     * rethrown as an unchecked RuntimeException.
     */
    public static void putJsonValue(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The negative lookahead adds a b=AS line only after an a=mid:video line that is not already
     * followed by one, and it does this for every such line; with bandwidth 500 the new line is
     * b=AS:500.
     */
    public static String setVideoBandwidth(String sdp, int bandwidth){
        return sdp.replaceAll("a=mid:video\r\n(?!b=AS)", "a=mid:video\r\nb=AS:" + bandwidth + "\r\n");
    }

    public static String preferIsacCodec(String sdp) {
        String[] lines = TextUtils.split(sdp, "\r\n");
        int mLineIndex = -1;

        // Only the first m=audio line is reordered; with no such line the SDP is returned
        // unchanged.
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains("m=audio")) {
                mLineIndex = i;
                break;
            }
        }

        if (mLineIndex == -1) {
            return sdp;
        }

        // Move up to two matching codec payloads to the front of the m=audio line
        int count = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains("ISAC/16000")) {
                // The optional \r tolerates a leftover CR; a line that mentions the rate but is
                // not in rtpmap form yields null and is left alone, yet it still counts toward the
                // two.
                String payload = findFirstGroup(Pattern.compile("^a=rtpmap:(\\d+) ISAC/16000[\r]?$"), lines[i]);
                if (payload != null) {
                    // Slot 0 becomes m-line token index 3, the first payload after media, port and
                    // protocol, and the 32000 payload goes to index 4; for m=audio 9 RTP/SAVPF 111
                    // 103 104, with 103 as ISAC/16000 and 104 as ISAC/32000, the result is m=audio
                    // 9 RTP/SAVPF 103 104 111.
                    lines[mLineIndex] = moveCodecPayload(lines[mLineIndex], payload, 0);
                }
                count++;
            }

            if (lines[i].contains("ISAC/32000")) {
                String payload = findFirstGroup(Pattern.compile("^a=rtpmap:(\\d+) ISAC/32000[\r]?$"), lines[i]);
                if (payload != null) {
                    lines[mLineIndex] = moveCodecPayload(lines[mLineIndex], payload, 1);
                }
                count++;
            }

            // Stops after two counted lines, so later ISAC lines are not examined.
            if (count == 2) {
                break;
            }
        }

        return TextUtils.join("\r\n", lines);
    }

    public static String stripEmptyPattern(String sdp) {
        return sdp.replaceAll("", "");
    }

    /**
     * Returns capture group 1 of the first match anywhere in input, or null when nothing matches.
     */
    private static String findFirstGroup(Pattern p, String input) {
        Matcher m = p.matcher(input);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }

    /**
     * Moves the token equal to sampleRate, which callers pass as a payload number, to index count
     * + 3 of the space-separated line. The index is computed before removal and clamped to the
     * last position, so on a short line the token ends up appended. A token that is not present
     * leaves the line unchanged.
     */
    public static String moveCodecPayload(String mLine, String sampleRate, int count) {

        LinkedList<String> elems = new LinkedList<String>(Arrays.asList(TextUtils.split(mLine, " ")));
        int index = count + 3;
        if (elems.size() <= index) {
            index = elems.size() - 1;
        }

        if (elems.remove(sampleRate)) {
            elems.add(index, sampleRate);
        }
        return TextUtils.join(" ", elems.toArray());
    }

    /* Remove CRLF */
    public static String removeLineBreaks(String sdp) {
        // Splits on CRLF pairs only, so a lone LF or CR survives the join.
        return TextUtils.join("", TextUtils.split(sdp, "\r\n"));
    }


    /* "red/90000" 제거 */
    public static String removeRedCodec(String sdp){
        return removeCodecByName(sdp, "red/90000");
    }


    /**
     * Works like removeRedCodec but targets the ulpfec/90000 payload.
     */
    public static String removeDefaultCodec(String sdp) {
        return removeCodecByName(sdp, "ulpfec/90000");
    }

    /**
     * Works in two passes. The first finds the codec's payload number from its rtpmap line, then
     * the first later line ending in apt=<that number>, whose fmtp payload goes into mLine. The
     * second removes both numbers from m=video lines and drops their rtpmap lines and the apt
     * payload's fmtp line. For a=rtpmap:116 red/90000 and a=fmtp:98 apt=116, m=video 9 RTP/SAVPF
     * 96 116 98 becomes m=video 9 RTP/SAVPF 96.
     */
    private static String removeCodecByName(String sdp, String name) {
        String mLine = null;
        String idx = null;
        List<String> sdpLines = new LinkedList<String>(Arrays.asList(TextUtils.split(sdp, "\r\n")));
        List<String> newSdpLines = new LinkedList<String>();

        for (String line : sdpLines) {
            if (line.contains(name)) {
                idx = findFirstGroup(Pattern.compile("^a=rtpmap:(\\d+) " + name), line);
                // A line that mentions the codec name but is not in rtpmap form returns the SDP
                // untouched.
                if (idx == null || idx.isEmpty()) {
                    return sdp;
                }
            }
            else if(idx != null){
                // Only lines after the rtpmap line are checked, because idx is still null before
                // it.
                if (line.endsWith("apt=" + idx)) {
                    mLine = findFirstGroup(Pattern.compile("^a=fmtp:(\\d+) apt=" + idx), line);
                    break;
                }
            }
        }

        for (String line : sdpLines) {
            if (line.startsWith("m=video")) {
                line = line.replace(" " + idx, "");
                if(mLine != null && !mLine.isEmpty()) {
                    line = line.replace(" " + mLine, "");
                }
            } else if (line.startsWith("a=rtpmap:" + idx)) {
                continue;
            } else if ((mLine != null && !mLine.isEmpty()) && (line.startsWith("a=rtpmap:" + mLine) || line.startsWith("a=fmtp:" + mLine))) {
                continue;
            }
            newSdpLines.add(line);
        }
        return TextUtils.join("\r\n", newSdpLines.toArray());
    }

}
