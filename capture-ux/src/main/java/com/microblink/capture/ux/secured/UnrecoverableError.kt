/*
 * Fatal error kinds for the error dialog; UnrecoverableErrorDialogAction logs the value it was
 * given and dispatches EXIT when the button is pressed.
 */
package com.microblink.capture.ux.secured

/**
 * Errors after which capture can't go on; each is shown in a dialog whose button ends the screen.
 */
enum class UnrecoverableError {
    /** Any other analysis failure (e.g. missing engine resources). */
    ERROR_HTTP,
    ERROR_API_LEVEL_TOO_LOW,

    /** The engine could not reserve memory, or memory ran out. */
    ERROR_OOM,

    /** The licence server could not be reached. */
    ERROR_NETWORK,

    /** The licence is locked or refused by the server. */
    ERROR_UNAUTHORIZED
}
