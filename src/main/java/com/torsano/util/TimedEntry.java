package com.torsano.util;

/**
 * A named timing entry for a task that repeats, such as drawing a frame or tracking a face. tag
 * and name identify it in the log; batchSize is how many runs make up one measured batch.
 */
public class TimedEntry {

    private final String tag;
    private final String name;
    private final int batchSize;

    public TimedEntry(String tag, String name, int batchSize) {
        this.tag = tag;
        this.name = name;
        this.batchSize = batchSize;
    }
}
