/*
 * Wraps the flag value of one second. Each constant is a separate bit, so flags combine: flags 3
 * means written and motion, and flags 12 means alarm and panic.
 */
package aat.pl.nms.Common;

/**
 * Record flags of one second of a RecHour.
 */
public class RecSecond {
    public static final int WRITED = 1;
    public static final int MOTION = 2;
    public static final int ALARM = 4;
    public static final int PANIC = 8;

    private final int flags;

    public RecSecond(int flags) {
        this.flags = flags;
    }

    public boolean isWrited() {
        return (flags & WRITED) != 0;
    }

    public boolean isMotion() {
        return (flags & MOTION) != 0;
    }

    public boolean isAlarm() {
        return (flags & ALARM) != 0;
    }

    public boolean isPanic() {
        return (flags & PANIC) != 0;
    }
}
