/*
 * Counts every call as a request and reports whether the caller is limited: three calls within one
 * minute start a one-hour block, timed from the call that set it off.
 */
package com.torsano.manager;

import java.util.LinkedList;
import java.util.Queue;

public class RequestRateLimiter {
    private final int maxRequests = 3;
    Queue<Long> timestamps = new LinkedList<>();
    private Long blockedUntil;

    public boolean isLimited() {
        boolean limited = false;
        Long now = System.currentTimeMillis();
        timestamps.add(now);
        // Between calls the queue holds at most two stamps; on the third the oldest is removed and
        // compared, so calls at 0s, 20s and 50s block at 50s.
        if (timestamps.size() == 3) {
            Long removed = timestamps.poll();
            if (now - removed < 60000) {
                blockedUntil = now;
                limited = true;
            }
        }
        if (!limited && blockedUntil != null) {
            if (now - blockedUntil < 3600000) {
                limited = true;
            }
        }
        return limited;
    }
}
