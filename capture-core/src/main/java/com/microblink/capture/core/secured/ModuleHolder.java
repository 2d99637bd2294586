/*
 * Wraps a single SecuredModule reference fixed at construction.
 */
package com.microblink.capture.core.secured;

public final class ModuleHolder {

    public final SecuredModule module;

    public ModuleHolder(SecuredModule module) {
        this.module = module;
    }
}
