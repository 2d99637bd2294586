/*
 * Holds an immutable snapshot of an enabled flag, a long timestamp and a retry count, all fixed at
 * construction.
 */
package com.microblink.capture.core.secured;

public final class StateSnapshot {


    public final boolean enabled;
    public final long timestamp;
    public final int retryCount;

    public StateSnapshot(boolean enabled, long timestamp, int retryCount) {
        this.enabled = enabled;
        this.timestamp = timestamp;
        this.retryCount = retryCount;
    }
}
