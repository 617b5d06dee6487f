package org.webrtc.peerconnection;

public final class R {
}
