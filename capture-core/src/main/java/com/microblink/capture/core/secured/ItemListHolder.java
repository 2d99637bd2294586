/*
 * Holds a List passed in, keeping that same reference.
 */
package com.microblink.capture.core.secured;

import java.util.List;

public final class ItemListHolder {

    public final List items;

    public ItemListHolder(List items) {
        this.items = items;
    }
}
