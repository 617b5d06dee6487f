/*
 * Event holding one boolean connection flag, read through getConnected.
 */
package com.torsano.event;

public class ConnectionEvent {

    private boolean connected;

    public boolean getConnected() {
        return connected;
    }
}
