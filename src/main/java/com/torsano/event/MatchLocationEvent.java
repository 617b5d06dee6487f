/*
 * Event holding a pair of Location values, an origin and a destination, both final and set
 * together by the constructor.
 */
package com.torsano.event;

import com.dramezo.api.dto.Location;

public class MatchLocationEvent {

    private final Location fromLocation;
    private final Location toLocation;

    public MatchLocationEvent(Location fromLocation, Location toLocation) {
        this.fromLocation = fromLocation;
        this.toLocation = toLocation;
    }
}
