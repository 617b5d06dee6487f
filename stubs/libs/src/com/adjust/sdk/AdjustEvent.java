// Stand-in for the Adjust SDK (not served by Maven Central): only the members the app calls; does nothing.
package com.adjust.sdk;

public class AdjustEvent {
    private final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    /**
     * Revenue and currency are dropped here, unlike the SDK's AdjustEvent, which keeps them on the
     * event.
     */
    public void setRevenue(double revenue, String currency) {
    }
}
