/*
 * Activity lifecycle events as single bits of a state mask; combine adds an event's bit and, for
 * every event but CREATE, clears the bit of its opposite event.
 */
package com.torsano.base;

public enum ActivityLifecycle {

    CREATE(1),
    START(2) {
        @Override
        public int combine(final int flags) {
            // START will clear stop flag
            return super.combine(flags) & ~STOP.getFlag();
        }
    },
    RESUME(4) {
        @Override
        public int combine(final int flags) {
            // RESUME will clear pause flag
            return super.combine(flags) & ~PAUSE.getFlag();
        }
    },
    PAUSE(8) {
        @Override
        public int combine(final int flags) {
            // PAUSE will clear resume flag
            return super.combine(flags) & ~RESUME.getFlag();
        }
    },
    STOP(16) {
        @Override
        public int combine(final int flags) {
            // STOP will clear start flag
            return super.combine(flags) & ~START.getFlag();
        }
    },
    DESTROY(32) {
        @Override
        public int combine(final int flags) {
            // DESTROY will clear create flag
            return super.combine(flags) & ~CREATE.getFlag();
        }
    };

    private final int flag;

    ActivityLifecycle(int flag) {
        this.flag = flag;
    }

    public final int getFlag() {
        return flag;
    }

    /**
     * Base case, used as is by CREATE, adds the bit only. Example: PAUSE.combine(7) for
     * CREATE|START|RESUME gives (8 | 7) & ~4 = 11.
     */
    public int combine(final int flags) {
        return flag | flags;
    }

    /**
     * True when this event's bit is set in the mask.
     */
    public final boolean intersects(final int flags) {
        return (flag & flags) != 0;
    }
}
