/*
 * Event carrying a FriendRequestResponse as call information, set once at construction and read
 * through getCallInfo.
 */
package com.torsano.event;

import com.dramezo.api.dto.FriendRequestResponse;

public class CallEvent {

    private FriendRequestResponse callInfo;

    public CallEvent(FriendRequestResponse callInfo) {
        this.callInfo = callInfo;
    }

    public FriendRequestResponse getCallInfo() {
        return callInfo;
    }
}
