/*
 * Holds three values that are set once in the constructor and then only read through getters, so
 * an item can be handed around without anyone changing it.
 */
package com.torsano.model;

/**
 * One attribution record: the referrer query, its type, and whether it came with the install.
 */
public class TrackingItem {

    private final String query;
    private final String type;
    private final boolean causedInstallation;

    public TrackingItem(String query, String type, boolean causedInstallation) {
        this.query = query;
        this.type = type;
        this.causedInstallation = causedInstallation;
    }

    public String getQuery() {
        return query;
    }

    public String getType() {
        return type;
    }

    public boolean isCausedInstallation() {
        return causedInstallation;
    }
}
