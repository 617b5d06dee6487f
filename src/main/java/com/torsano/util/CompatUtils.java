/*
 * Stateless static helpers that choose between an old and a new platform call by
 * Build.VERSION.SDK_INT, so callers get one behaviour on every release.
 */
package com.torsano.util;

import android.media.AudioManager;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * Platform-version switches: HTML parsing and stream muting.
 */
public final class CompatUtils {

    private CompatUtils() {
    }

    /**
     * Parses HTML with the legacy mode on N and later, and with the old call before; null gives an
     * empty text.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtmlCompat(String html) {
        final String source = html == null ? "" : html;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(source);
    }

    /**
     * Delegates without change, so it behaves exactly like fromHtmlCompat.
     */
    public static Spanned fromHtml(String html) {
        return fromHtmlCompat(html);
    }

    /**
     * True when the stream is muted. Before M there is no query, so a volume of 0 counts as muted.
     */
    public static boolean isStreamMuted(AudioManager audioManager, int streamType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return audioManager.isStreamMute(streamType);
        }
        // So a stream turned all the way down and a stream muted outright both read as muted here.
        return audioManager.getStreamVolume(streamType) == 0;
    }

    /**
     * On M and later the mute goes through adjustStreamVolume with no flags, so no volume UI
     * appears. Earlier releases use the older setStreamMute call.
     */
    @SuppressWarnings("deprecation")
    public static void setStreamMuted(AudioManager audioManager, int streamType, boolean muted) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(streamType,
                    muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        } else {
            audioManager.setStreamMute(streamType, muted);
        }
    }
}
