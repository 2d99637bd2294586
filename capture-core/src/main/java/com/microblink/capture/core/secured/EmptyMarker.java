/*
 * Declares a final class with no fields or methods.
 */
package com.microblink.capture.core.secured;

public final class EmptyMarker {}
