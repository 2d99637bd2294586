/*
 * Holds two raw HashMaps, each created empty with the instance.
 */
package com.microblink.capture.core.secured;

import java.util.HashMap;

public final class IndexedMaps {

    public final HashMap primaryMap = new HashMap();
    public final HashMap secondaryMap = new HashMap();
}
