/*
 * Keeps one mutable static listener slot, null until something assigns it.
 */
package com.microblink.capture.core.secured;

public abstract class ListenerRegistry {

    public static SignedPayloadListener listener;

}
