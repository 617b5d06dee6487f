/*
 * Picks a face tracker for camera frames and exposes its results as one shared stream of the first
 * detected face. A MaybeCache builds the tracker lazily, trying three implementations in order and
 * keeping the first that initializes, and the init block forces that build when the object is
 * constructed. Frames passed to trackFrame reach the tracker only while the stream has a
 * subscriber, because the tracking flag is set on subscribe and cleared on dispose under the same
 * lock that trackFrame takes.
 */
package com.torsano.video

import android.content.Context
import com.torsano.base.cache.MaybeCache
import com.torsano.base.optional.Optional
import com.torsano.model.BufferChunk
import com.torsano.util.Logger
import com.torsano.video.tracking.AndroidFaceDetector
import com.torsano.video.tracking.FaceInfo
import com.torsano.video.tracking.FrameProcessor
import com.torsano.video.tracking.GmsFaceTracker
import com.torsano.video.tracking.UlsFaceTracker
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

class FrameTracker(context: Context) {
    companion object {
        private val TAG = FrameTracker::class.java.simpleName
        private var version = 1
    }

    private var tracking = false

    /**
     * All three candidates are constructed before any is tried; the result is null when none of
     * them initializes.
     */
    private val cache: MaybeCache<FrameProcessor> = MaybeCache.create {
        val ulsTracker = UlsFaceTracker(version)
        val gmsTracker = GmsFaceTracker()
        val androidDetector = AndroidFaceDetector()
        when {
            ulsTracker.createTracker(context) -> ulsTracker
            gmsTracker.initDetector(context) -> gmsTracker
            androidDetector.isAvailable(context) -> androidDetector
            else -> null
        }
    }

    fun dispose() {
        Logger.logDebug(TAG, "dispose()")
        // Releases and then stops the cached processor, and does nothing if the cache holds no
        // value yet.
        cache.getCachedValue()?.also { it.release() }?.stop()
    }

    fun trackFrame(frameInfo: BufferChunk) {
        synchronized(cache) {
            if(tracking)
                cache.getCachedValue()?.submitFrame(frameInfo.buffer, frameInfo.offset, frameInfo.length, frameInfo.flags, frameInfo.timestamp)
        }
    }

    /**
     * LATEST keeps only the newest result when consumers fall behind, and publish().refCount()
     * shares one upstream subscription, so the tracker is reset for the first subscriber and
     * released only after the last one leaves.
     */
    private val trackingStream: Flowable<Optional<FaceInfo>> = cache.get()
            .flatMapObservable { tracker ->
                tracker.results
                        .doOnSubscribe {
                            tracking = true
                            tracker.reset()
                        }
                        .doOnDispose {
                            synchronized(cache) {
                                tracking = false
                                tracker.release()
                            }
                        }
            }
            .toFlowable(BackpressureStrategy.LATEST)
            // only the first detected face is passed on
            .map {
                val faces = it.orElseNull()
                if (faces != null && faces.isNotEmpty())
                    Optional.of(faces[0])
                else
                    Optional.empty()
            }
            .publish()
            .refCount()

    init {
        cache.get()
                .subscribe({}, {})
    }

    fun getTrackingStream() = trackingStream
}
