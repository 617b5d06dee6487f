/*
 * Fragment lifecycle events as bits 1 through 1 << 11 of a state mask. combine sets an event's bit
 * and clears the bits of the events it undoes, so the mask records which phases are in effect at
 * the moment. ATTACH, CREATE, ACTIVITY_CREATE and VIEW_STATE_RESTORED only set their own bit. They
 * are cleared later by DETACH, DESTROY and DESTROY_VIEW.
 */
package com.torsano.base;

public enum FragmentLifecycle {

    ATTACH(1),
    CREATE(1 << 1),
    CREATE_VIEW(1 << 2) {
        @Override
        public int combine(final int flags) {
            // CREATE_VIEW will clear DESTROY_VIEW, STOP and PAUSE
            return super.combine(flags) & ~DESTROY_VIEW.getFlag() & ~STOP.getFlag() & ~PAUSE.getFlag();
        }
    },
    ACTIVITY_CREATE(1 << 3),
    VIEW_STATE_RESTORED(1 << 4),
    START(1 << 5) {
        @Override
        public int combine(final int flags) {
            // START will clear STOP
            return super.combine(flags) & ~STOP.getFlag();
        }
    },
    RESUME(1 << 6) {
        @Override
        public int combine(final int flags) {
            // RESUME will clear PAUSE
            return super.combine(flags) & ~PAUSE.getFlag();
        }
    },
    PAUSE(1 << 7) {
        @Override
        public int combine(final int flags) {
            // PAUSE will clear RESUME
            return super.combine(flags) & ~RESUME.getFlag();
        }
    },
    STOP(1 << 8) {
        @Override
        public int combine(final int flags) {
            // STOP will clear START
            return super.combine(flags) & ~START.getFlag();
        }
    },
    DESTROY_VIEW(1 << 9) {
        @Override
        public int combine(final int flags) {
            // DESTROY_VIEW will clear VIEW_STATE_RESTORED, ACTIVITY_CREATE and CREATE_VIEW
            return super.combine(flags) & ~VIEW_STATE_RESTORED.getFlag() & ~ACTIVITY_CREATE.getFlag() & ~CREATE_VIEW.getFlag();
        }
    },
    DESTROY(1 << 10) {
        @Override
        public int combine(final int flags) {
            // DESTROY will clear CREATE
            return super.combine(flags) & ~CREATE.getFlag();
        }
    },
    DETACH(1 << 11) {
        @Override
        public int combine(final int flags) {
            // DETACH will clear ATTACH
            return super.combine(flags) & ~ATTACH.getFlag();
        }
    };

    private final int flag;

    FragmentLifecycle(int flag) {
        this.flag = flag;
    }

    public final int getFlag() {
        return flag;
    }

    public int combine(final int flags) {
        return flag | flags;
    }

    /**
     * LifecycleMatcher uses this to test a mask for this event's bit.
     */
    public final boolean intersects(final int flags) {
        return (flag & flags) != 0;
    }
}
