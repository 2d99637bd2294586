/*
 * Pairs a message string with an int code, both final.
 */
package com.microblink.capture.core.secured;

public final class StatusMessage {

    public final String message;
    public final int code;

    public StatusMessage(String message, int code) {
        this.code = code;
        this.message = message;
    }


}
