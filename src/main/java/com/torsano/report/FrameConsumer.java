/*
 * Adapts an untyped RxJava Consumer so that each emitted frame goes to a ReportHost.
 */
package com.torsano.report;

import io.reactivex.functions.Consumer;

import org.webrtc.VideoRenderer;

final class FrameConsumer implements Consumer {
    private final ReportHost host;

    private FrameConsumer(ReportHost newHost) {
        host = newHost;
    }

    static Consumer createFrameConsumer(ReportHost newHost) {
        return new FrameConsumer(newHost);
    }

    @Override
    public void accept(Object t) {
        // An item that is not an I420Frame throws ClassCastException.
        host.renderFrame((VideoRenderer.I420Frame) t);
    }
}
