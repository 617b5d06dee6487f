/*
 * Plays a bundled raw ringtone in a loop on the ring audio stream, using one MediaPlayer that is
 * prepared at construction. Callers start it with play and stop it with stop, which prepares it
 * again so that play works afterward. release frees the player, and it must not be used after
 * that.
 */
package com.torsano.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.torsano.android.R;

import java.io.IOException;

public class RingtonePlayer {

	private static final String TAG = RingtonePlayer.class.getSimpleName();

	private Context context;
	private MediaPlayer mediaPlayer;

	public RingtonePlayer(Context context) {
		this.context = context;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		mediaPlayer.setLooping(true);

		this.loadRingtone(R.raw.ringtone);
	}

	private void loadRingtone(int resourceId) {
		try {
			if (context != null) {
				// A raw resource sits inside the package file, so its descriptor, start offset and
				// length are all needed to address it.
				AssetFileDescriptor afd = context.getResources().openRawResourceFd(resourceId);
				if (afd != null) {
					if (mediaPlayer != null) {
						mediaPlayer.setDataSource(
								afd.getFileDescriptor(),
								afd.getStartOffset(),
								afd.getLength()
						);
						// The descriptor is closed once the data source is set, and prepare() then
						// loads synchronously. Any caught exception is logged and leaves the
						// player unprepared.
						afd.close();
						mediaPlayer.prepare();
					}
				}
			}
		} catch (IOException e) {
			Logger.logDebugWithThrowable(TAG, "create failed:", e);
		} catch (IllegalArgumentException e) {
			Logger.logDebugWithThrowable(TAG, "create failed:", e);
		} catch (SecurityException e) {
			Logger.logDebugWithThrowable(TAG, "create failed:", e);
		}
	}

	public void play() {
		mediaPlayer.start();
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	/**
	 * MediaPlayer has to be prepared again after stop before start can succeed, so stop prepares
	 * right away.
	 */
	public void stop() {
		mediaPlayer.stop();
		try {
			mediaPlayer.prepare();
		} catch (IOException e) {
			Logger.logDebugWithThrowable(TAG, "prepare failed:", e);
		}
	}

	public void release() {
		mediaPlayer.release();
	}

}
