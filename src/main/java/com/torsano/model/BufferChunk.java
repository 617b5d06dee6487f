/*
 * Holds one chunk of buffer data: a ByteBuffer with an offset, a length, flag bits and a
 * timestamp. Every field is final and only returned by getters, and nothing here checks or copies
 * the values.
 */
package com.torsano.model;

import java.nio.ByteBuffer;

public class BufferChunk {

    /**
     * The reference is stored as passed, so changes made to the buffer elsewhere show through this
     * chunk.
     */
    private final ByteBuffer buffer;
    private final int offset;
    private final int length;
    private final int flags;
    private final long timestamp;

    public BufferChunk(ByteBuffer buffer, int offset, int length, int flags, long timestamp) {
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
        this.flags = flags;
        this.timestamp = timestamp;
    }

    public int getFlags() {
        return flags;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
