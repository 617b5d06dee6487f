/*
 * Plays the onboarding video file whose path the match state holds, using ExoPlayer, and wires the
 * screen's buttons to host actions or tip toasts. When WebRTC's playout stream is not the music
 * stream, it unmutes the music stream, rescales it to the playout stream's relative level, and
 * routes volume keys to the music stream while shown. On view destruction it carries any
 * key-adjusted level back to the playout stream, restores the saved music level and mute state,
 * clears the match state's playing flag and releases the player. Reaching the end of the video, or
 * pressing the next-match button, moves the host to its loading screen.
 */
package com.torsano.ui.match

import android.app.Activity
import android.content.Context
import android.databinding.DataBindingUtil
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.FileDataSource
import com.torsano.android.R
import com.torsano.databinding.ChatOnboardingPlayingBinding
import com.torsano.util.CompatUtils
import com.torsano.util.Logger
import com.torsano.util.ToastUtils
import java.io.File
import org.webrtc.voiceengine.WebRtcAudioUtils

class OnboardingVideoFragment : MatchBaseFragment() {

    private var binding: ChatOnboardingPlayingBinding? = null
    /**
     * Player volume captured when muting, put back when unmuting.
     */
    private var savedVolume: Float = 0f
    /**
     * Whether the music stream was muted before applyPlayoutVolume unmuted it; restoreVolume mutes
     * it again if so.
     */
    private var wasMuted: Boolean = false
    /**
     * True only after applyPlayoutVolume changed the music stream; onVolumeKey intercepts keys
     * only then.
     */
    private var volumeConfigured: Boolean = false
    private var audioManager: AudioManager? = null
    /**
     * Set by onVolumeKey; tells restoreVolume to carry the music level back onto the playout
     * stream.
     */
    private var volumeKeyPressed: Boolean = false
    /**
     * Integer.MIN_VALUE marks that no music volume was saved, so restoreVolume leaves that
     * stream's level alone.
     */
    private var originalStreamVolume: Int = Integer.MIN_VALUE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val binding = DataBindingUtil.inflate<ChatOnboardingPlayingBinding>(inflater, R.layout.fragment_chat_onboarding_playing, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = getActivity()!!

        val binding = this.binding!!
        val matchScreen = requireHost(MatchScreen::class.java)
        val state = matchScreen.getMatchState()

        binding.matchViewModel = state
        binding.isMuted = false

        binding.chatCloseButton.setOnClickListener(NextClickListener(matchScreen))

        binding.reportButton.setOnClickListener(ReportClickListener(activity))

        binding.volumeButton.setOnClickListener { v -> handleMuteClick(this) }

        binding.nextMatchButton.setOnClickListener(FinishClickListener(matchScreen))

        binding.textChatButton.setOnClickListener(ChatTipClickListener(activity))

        binding.profileContainer.setOnClickListener(ProfileTipClickListener(activity))

        binding.addFriendButton.setOnClickListener(AddFriendTipClickListener(activity))

        // Cleared again in onDestroyView.
        state.onboardingPlaying = true

        // Kept for onVolumeKey and restoreVolume; the !! in restoreVolume needs this assignment to
        // have run before onDestroyView.
        audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Runs before preparePlayer, so the music stream is set before playback starts.
        applyPlayoutVolume()

        // lastStatus holds the file path stored by the loading screen; when it is null no player
        // is created.
        preparePlayer(matchScreen, binding.videoView, state.lastStatus)
    }

    override fun onDestroyView() {
        // Must run before audioManager is cleared, because restoreVolume dereferences it.
        restoreVolume()
        audioManager = null
        val provider = findHost(MatchScreen::class.java)
        provider?.matchState?.onboardingPlaying = false
        val binding = this.binding!!
        binding.videoView.player?.release()
        this.binding = null
        super.onDestroyView()
    }

    /**
     * Copies the playout stream's relative level onto the music stream, first saving the music
     * stream's level and mute state. Example: playout at 5 of 7 with a music maximum of 15 sets
     * music to round(5 / 7 * 15) = 11. When playout already uses the music stream nothing changes
     * and volumeConfigured stays false.
     */
    private fun applyPlayoutVolume() {
        val activity = this.activity
        if (activity != null) {
            val streamType = WebRtcAudioUtils.getPlayoutStreamType()
            if (streamType != AudioManager.STREAM_MUSIC) {
                val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                wasMuted = CompatUtils.isStreamMuted(audioManager, AudioManager.STREAM_MUSIC)
                originalStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                CompatUtils.setStreamMuted(audioManager, AudioManager.STREAM_MUSIC, false)
                val volume = audioManager.getStreamVolume(streamType)
                val maxVolume = audioManager.getStreamMaxVolume(streamType).toFloat()
                val newMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume / maxVolume * newMaxVolume), 0)
                volumeConfigured = true
            }
        }
    }

    /**
     * Undoes applyPlayoutVolume. If volume keys were used, the current music level is first scaled
     * onto the playout stream, e.g. music 11 of 15 with a playout maximum of 7 gives round(11 / 15
     * * 7) = 5; this read must come before the saved music level is restored, which overwrites it.
     */
    private fun restoreVolume() {
        val audioManager = this.audioManager!!
        if (volumeKeyPressed) {
            val streamType = WebRtcAudioUtils.getPlayoutStreamType()
            val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
            val newMaxVolume = audioManager.getStreamMaxVolume(streamType)
            audioManager.setStreamVolume(streamType, Math.round(volume / maxVolume * newMaxVolume), 0)
        }
        if (originalStreamVolume != Integer.MIN_VALUE) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalStreamVolume, 0)
        }
        if (wasMuted) {
            CompatUtils.setStreamMuted(audioManager, AudioManager.STREAM_MUSIC, true)
        }
    }

    /**
     * Flips the bound mute flag and, if a player exists, sets its volume to 0 or back to the saved
     * level; with no player only the flag changes.
     */
    private fun toggleMute() {
        val binding = this.binding
        if (binding != null) {
            val newValue = !binding.isMuted
            binding.isMuted = newValue
            val player = binding.videoView.player
            if (player != null) {
                if (newValue) {
                    savedVolume = player.getVolume()
                    player.setVolume(0f)
                } else {
                    player.setVolume(savedVolume)
                }
            }
        }
    }

    private fun preparePlayer(matchScreen: MatchScreen, view: SimpleExoPlayerView, path: String?) {
        Logger.logVerbose("ONBRDPLAY", "onboarding video path = $path")
        val activity = this.activity
        // Returns without creating a player when the activity or the path is null.
        if (activity == null || path == null) {
            return
        }

        val uri: Uri? = Uri.fromFile(File(path))
        if (uri == null) {
            return
        }

        // Builds a player with fixed track selection and default load control that reads the local
        // file through FileDataSourceFactory and default extractors; it starts as soon as it is
        // ready, and the listener reacts to the end of playback.
        val trackSelectionFactory = com.google.android.exoplayer2.trackselection.FixedTrackSelection.Factory()
        val trackSelector = com.google.android.exoplayer2.trackselection.DefaultTrackSelector(trackSelectionFactory)
        val loadControl = com.google.android.exoplayer2.DefaultLoadControl()
        val player = com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(activity, trackSelector, loadControl)
        val source = ExtractorMediaSource(uri, FileDataSourceFactory,
                com.google.android.exoplayer2.extractor.DefaultExtractorsFactory(), null, null)
        player.prepare(source)
        view.setPlayer(player)
        player.setPlayWhenReady(/* playing */ true)
        player.addListener(PlaybackStateListener(matchScreen))
    }

    /**
     * Consumes only volume up and down, and only once volumeConfigured is set, adjusting the music
     * stream with the system volume UI; every other case returns false.
     */
    override fun onVolumeKey(keyCode: Int): Boolean {
        if (volumeConfigured) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                volumeKeyPressed = true
                audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI)
                return true
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                volumeKeyPressed = true
                audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI)
                return true
            }
        }
        return false
    }

    /**
     * Supplies a new FileDataSource for each request, with no transfer listener.
     */
    private object FileDataSourceFactory : com.google.android.exoplayer2.upstream.DataSource.Factory {
        override fun createDataSource(): com.google.android.exoplayer2.upstream.DataSource {
            return FileDataSource(null)
        }
    }

    /**
     * Close button: asks the host to refresh.
     */
    private class NextClickListener constructor(private val matchScreen: MatchScreen) : View.OnClickListener {

        override fun onClick(v: View) {
            matchScreen.refresh()
        }
    }

    /**
     * Report button: shows an onboarding toast only.
     */
    private class ReportClickListener constructor(private val activity: Activity) : View.OnClickListener {

        override fun onClick(v: View) {
            ToastUtils.showToastRes(activity, R.string.onboarding_report, 0)
        }
    }

    /**
     * Next-match button: moves the host to its loading screen.
     */
    private class FinishClickListener constructor(private val matchScreen: MatchScreen) : View.OnClickListener {

        override fun onClick(v: View) {
            matchScreen.showLoading()
        }
    }

    private class ChatTipClickListener constructor(private val activity: Activity) : View.OnClickListener {

        override fun onClick(v: View) {
            ToastUtils.showToastRes(activity, R.string.onboarding_text_chat, 0)
        }
    }

    private class ProfileTipClickListener constructor(private val activity: Activity) : View.OnClickListener {

        override fun onClick(v: View) {
            ToastUtils.showToastRes(activity, R.string.onboarding_profile_details, 0)
        }
    }

    private class AddFriendTipClickListener constructor(private val activity: Activity) : View.OnClickListener {

        override fun onClick(v: View) {
            ToastUtils.showToastRes(activity, R.string.onboarding_add_friend, 0)
        }
    }

    /**
     * Moves the host to its loading screen once playback reaches its end; all other callbacks,
     * errors included, do nothing.
     */
    private class PlaybackStateListener constructor(private val matchScreen: MatchScreen) : ExoPlayer.EventListener {

        override fun onPositionDiscontinuity() {}

        override fun onPlayerError(error: ExoPlaybackException?) {}

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playbackState == 4 /* Player.STATE_ENDED */) {
                matchScreen.showLoading()
            }
        }

        override fun onLoadingChanged(enabled: Boolean) {}

        override fun onTimelineChanged(timeline: com.google.android.exoplayer2.Timeline?, manifest: Any?) {}

        override fun onTracksChanged(trackGroups: com.google.android.exoplayer2.source.TrackGroupArray?, trackSelections: com.google.android.exoplayer2.trackselection.TrackSelectionArray?) {}
    }

    companion object {

        /**
         * Lets the volume button's click lambda reach the private toggleMute.
         */
        internal fun handleMuteClick(fragment: OnboardingVideoFragment) {
            fragment.toggleMute()
        }
    }
}
