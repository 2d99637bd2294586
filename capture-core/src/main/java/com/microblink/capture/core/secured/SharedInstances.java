/*
 * Creates one SharedComponent when this class is initialized and exposes it statically.
 */
package com.microblink.capture.core.secured;

public final class SharedInstances {

    public static final SharedComponent con = new SharedComponent();


}
