/*
 * Defines a two-method contract for starting and stopping with an Android Context.
 */
package com.microblink.capture.core.secured;

import android.content.Context;

public interface ContextLifecycle {

    void start(Context context);

    void stop(Context context);

}
