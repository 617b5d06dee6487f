/*
 * Holds per-match flags in BehaviorSubjects. Each subject is exposed both as a read-only
 * Observable stream and as a property backed by that same subject through a delegate. Every
 * subject has a default value, so a new subscriber receives the current value straight away.
 * Assigning peerBroker also pushes a friend state and a peer acceptance derived from the peer's
 * profile.
 */
package com.torsano.ui.match

import com.dramezo.api.dto.MatchResponse
import com.dramezo.api.event.broker.MatchInfoEvent
import com.torsano.base.delegates.BaseStore
import com.torsano.base.delegates.observableDelegate
import com.torsano.base.delegates.subjectDelegate
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Holds some basic properties of a current match.
 */
class MatchState(
        val matchResponse: MatchResponse
) : BaseStore() {
    private val acceptedByMeSubject : BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    private val acceptedByPeerSubject : BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    private val iceConnectedSubject : BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    private val friendStateSubject = BehaviorSubject.createDefault(FriendState.NOT_FRIEND)

    // Face detection results.
    private val myFaceDetectedSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)
    /**
     * Own face detection defaults to true, while the peer's result starts as UNKNOWN.
     */
    private val peerFaceDetectionSubject: BehaviorSubject<PeerFaceDetectionResult> = BehaviorSubject.createDefault(PeerFaceDetectionResult.UNKNOWN)

    /**
     * Each subject is upcast to Observable, so the public type has no onNext. Values are pushed
     * only through the properties below.
     */
    val acceptedByMeStream: Observable<Boolean> get() = acceptedByMeSubject
    val acceptedByPeerStream: Observable<Boolean> get() = acceptedByPeerSubject
    val iceConnectedStream: Observable<Boolean> get() = iceConnectedSubject
    val friendStateStream: Observable<FriendState> get() = friendStateSubject
    val myFaceDetectedStream: Observable<Boolean> get() = myFaceDetectedSubject
    val peerFaceDetectionStream: Observable<PeerFaceDetectionResult> get() = peerFaceDetectionSubject

    /**
     * Unlike the other properties, this one uses observableDelegate, with its argument of 15,
     * instead of subjectDelegate.
     */
    var friendState by observableDelegate(15, friendStateSubject)
    var acceptedByMe by subjectDelegate(acceptedByMeSubject)
    var acceptedByPeer by subjectDelegate(acceptedByPeerSubject)
    var iceConnected by subjectDelegate(iceConnectedSubject)

    var peerBroker: MatchInfoEvent? = null
        set(value) {
            field = value
            // Assigning null clears the event but keeps the current friend and acceptance values.
            if (value != null) {
                val peerProfile = value.peerProfile
                // If friend requests are allowed, the state is NOT_FRIEND; otherwise it is FRIEND.
                friendStateSubject.onNext(if (peerProfile.isRequestFriendAllowed) FriendState.NOT_FRIEND else FriendState.FRIEND)
                // A hasChoice of null or false pushes true, and a hasChoice of true pushes false.
                acceptedByPeerSubject.onNext(peerProfile.hasChoice?.not() ?: true)
            }
        }

    var myFaceDetected by subjectDelegate(myFaceDetectedSubject)

    var peerFaceDetection by subjectDelegate(peerFaceDetectionSubject)
}
