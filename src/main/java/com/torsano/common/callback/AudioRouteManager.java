/*
 * Sets up call audio routing and restores it afterwards. requestAudioFocus records the mode,
 * speakerphone and mic mute in static fields. It routes to Bluetooth SCO when a SCO headset is
 * connected, or else to the WebRTC audio mode, and turns the speaker on only when no headset is
 * present. It then registers a receiver that reroutes on headset changes. abandonAudioFocus stops
 * SCO, restores the recorded state and unregisters the receiver. The audioRequested flag keeps a
 * second request from overwriting the recorded state, and the listener is told after each received
 * headset broadcast.
 */
package com.torsano.common.callback;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.torsano.ApiManager;
import com.torsano.util.BluetoothUtils;
import com.torsano.util.ErrorReporter;
import com.torsano.util.Logger;

import java.util.concurrent.TimeUnit;

import org.webrtc.voiceengine.WebRtcAudioUtils;

public class AudioRouteManager implements AudioManager.OnAudioFocusChangeListener {

	private static final String TAG = AudioRouteManager.class.getSimpleName();
	/**
	 * Static, so shared by every instance: null means nothing is recorded, and restoreAudioState
	 * clears each value after applying it, so a recorded state is applied once.
	 */
	private static Integer savedMode = null;
	private static Boolean savedSpeakerphone = null;
	private static Boolean savedMicMute = null;
	private final AudioManager audioManager;
	private final Context context;
	/**
	 * True between a request and its abandon; it guards both against running twice.
	 */
	private boolean audioRequested = false;
	private boolean bluetoothScoOn = false;
	private BroadcastReceiver headsetReceiver;
	private RouteChangeListener listener;


	private AudioRouteManager(Context context, RouteChangeListener listener) {
		// The application context is kept for the receiver; the audio manager may be null, which
		// turns most methods into no-ops.
		this.context = context.getApplicationContext();
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		this.listener = listener;
	}

	public static AudioRouteManager create(Context context, RouteChangeListener listener) {
		return new AudioRouteManager(context, listener);
	}


	private void saveAudioState() {
		if(audioManager != null) {
			savedMode = audioManager.getMode();
			savedMicMute = audioManager.isMicrophoneMute();
			savedSpeakerphone = audioManager.isSpeakerphoneOn();
		}
	}

	/**
	 * Each setting is applied only if one was recorded.
	 */
	public static void restoreAudioState(AudioManager audioManager) {
		if(audioManager != null) {
			if(savedMode != null) {
				audioManager.setMode(savedMode);
				savedMode = null;
			}
			if(savedSpeakerphone != null) {
				audioManager.setSpeakerphoneOn(savedSpeakerphone);
				savedSpeakerphone = null;
			}
			if(savedMicMute != null) {
				audioManager.setMicrophoneMute(savedMicMute);
				savedMicMute = null;
			}
		}
	}

	@SuppressLint("InlinedApi")
	private synchronized void registerHeadsetReceiver() {
		if(audioManager != null) {
			Logger.logDebug(TAG, "registerHeadSetEvent");
			headsetReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// ACTION_HEADSET_PLUG reports state 1 when a wired headset is plugged in, so
					// the speaker goes off while plugged and back on when unplugged.
					if(action.equals(Intent.ACTION_HEADSET_PLUG)) {
						int state = intent.getExtras().getInt("state");
						Logger.logDebug(TAG, "headset event state: " + state);
						audioManager.setSpeakerphoneOn(state != 1);
					}
					else {
						if(action.equals("android.bluetooth.headset.action.STATE_CHANGED")) {
							int state = intent.getExtras()
							                  .getInt("android.bluetooth.headset.extra.STATE");
							Logger.logDebug(TAG, "bluetooth headset event (android <= 2.3) state: "
									+ state);
							if(state == BluetoothHeadset.STATE_CONNECTED) {
								setBluetoothScoState(true);
							}
							else {
								if(state == BluetoothHeadset.STATE_DISCONNECTED) {
									setBluetoothScoState(false);
								}
							}
						}
						else {
							if(action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
								int state = intent.getExtras()
								                  .getInt(BluetoothHeadset.EXTRA_STATE);
								Logger.logDebug(TAG, "bluetooth headset event (android >= 3.0) "
										+ "state: " + state);
								if(state == BluetoothA2dp.STATE_CONNECTED) {
									setBluetoothScoState(true);
								}
								else {
									if(state == BluetoothA2dp.STATE_DISCONNECTED) {
										setBluetoothScoState(false);
									}
								}
							}
						}
					}
					// Runs after any action the receiver gets, including ones no branch matches.
					if(listener != null) {
						listener.onRouteChanged();
					}
				}

				private void setBluetoothScoState(boolean connected) {
					if(connected) {
						// Connecting is applied one second later on ApiManager's scheduler, and
						// only if SCO is available off call; bluetoothScoOn is set inside that
						// task.
						final int DELAY_SECOND = 1;
						ApiManager.schedule(new Runnable() {
							@Override
							public void run() {
								if(audioManager.isBluetoothScoAvailableOffCall()) {
									audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
									audioManager.startBluetoothSco();
									audioManager.setBluetoothScoOn(true);
									bluetoothScoOn = true;
									Logger.logDebug(TAG, "bluetooth headset on, speakerphone off");
									audioManager.setSpeakerphoneOn(false);
								}
							}
						}, DELAY_SECOND, TimeUnit.SECONDS);
					}
					else {
						// On disconnect, SCO is stopped only if it is on, but the speaker is
						// turned on in either case.
						if(audioManager.isBluetoothScoOn()) {
							audioManager.stopBluetoothSco();
							audioManager.setBluetoothScoOn(false);
							bluetoothScoOn = false;
							audioManager.setMode(WebRtcAudioUtils.getAudioMode());
						}
						Logger.logDebug(TAG, "bluetooth headset off, speakerphone on");
						audioManager.setSpeakerphoneOn(true);
					}
					if(listener != null) {
						listener.onRouteChanged();
					}
				}
			};

			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
			filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
			context.registerReceiver(headsetReceiver, filter);
		}
	}

	private synchronized void unregisterHeadsetReceiver() {
		if(headsetReceiver != null) {
			try {
				Logger.logDebug(TAG, "unregisterHeadSetEvent");
				context.unregisterReceiver(headsetReceiver);
			}
			catch(IllegalArgumentException e) {
				ErrorReporter.reportMessage(e.getMessage());
			}
			headsetReceiver = null;
		}
	}

	public synchronized void resetSpeakerphone() {
		if(audioManager != null) {
			// The speaker goes off first, then on again only when neither a wired headset nor SCO
			// is connected.
			audioManager.setSpeakerphoneOn(false);
			boolean speakerphoneOn = !audioManager.isWiredHeadsetOn() &&
					!BluetoothUtils.isBluetoothScoConnected(context, audioManager);
			audioManager.setSpeakerphoneOn(speakerphoneOn);
		}
	}

	public void start() {
		requestAudioFocus();
	}

	public void stop() {
		abandonAudioFocus();
	}


	public synchronized void requestAudioFocus() {
		if(audioManager != null && !audioRequested) {
			Logger.logDebug(TAG, "requestAudioFocus");
			// Recorded before anything changes, so abandonAudioFocus can restore the state from
			// before the request.
			saveAudioState();

			boolean wiredHeadsetOn = audioManager.isWiredHeadsetOn();
			boolean bluetoothOn = BluetoothUtils.isBluetoothScoConnected(context, audioManager);

			Logger.logDebug(TAG, "isBluetoothHeadsetOn:  " + bluetoothOn);
			audioManager.setMicrophoneMute(false);
			if(bluetoothOn) {
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				audioManager.startBluetoothSco();
				audioManager.setBluetoothScoOn(true);
				bluetoothScoOn = true;
				Logger.logDebug(TAG, "isBluetoothScoOn: " + audioManager.isBluetoothScoOn());
			}
			else {
				bluetoothScoOn = false;
				audioManager.setMode(WebRtcAudioUtils.getAudioMode());
			}
			// Example: no wired headset and no SCO headset gives true; either one connected gives
			// false.
			boolean speakerphoneOn = !wiredHeadsetOn && !bluetoothOn;
			Logger.logDebug(TAG, "isSpeakerphoneOn: " + speakerphoneOn);
			audioManager.setSpeakerphoneOn(speakerphoneOn);

			registerHeadsetReceiver();
			audioRequested = true;
		}
	}

	public synchronized void abandonAudioFocus() {
		if(audioManager != null) {
			if(audioRequested) {
				// SCO is stopped before the recorded mode is restored.
				if(BluetoothUtils.isBluetoothScoConnected(context, audioManager)) {
					audioManager.stopBluetoothSco();
					audioManager.setBluetoothScoOn(false);
					bluetoothScoOn = false;
				}
				restoreAudioState(audioManager);
				unregisterHeadsetReceiver();
				audioRequested = false;
			}
		}
	}

	public synchronized void checkManager() {
		if(audioManager == null) {
			return;
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			Logger.logDebug(TAG, "onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
		}
		else {
			if(focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				Logger.logDebug(TAG, "onAudioFocusChange AUDIOFOCUS_GAIN");
			}
			else {
				if(focusChange == AudioManager.AUDIOFOCUS_LOSS) {
					Logger.logDebug(TAG, "onAudioFocusChange AUDIOFOCUS_LOSS");
					checkManager();
				}
			}
		}
	}

	public boolean isReceiverRegistered() {
		return headsetReceiver != null;
	}

	public interface RouteChangeListener {
		void onRouteChanged();
	}
}
