/*
 * Implements ContextLifecycle with a start and stop that do nothing, in the same role as
 * CaptureSession.
 */
package com.microblink.capture.core.secured;

import android.content.Context;

/**
 * Lifecycle of an offline licence: the engine alone decides it, so there is no session to start
 * or stop.
 */
public final class SharedComponent implements ContextLifecycle {

    @Override
    public void start(Context context) {}

    @Override
    public void stop(Context context) {}
}
