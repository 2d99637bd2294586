/*
 * Callback interface with a readiness signal, a signed payload for each scan type, and a failure
 * signal.
 */
package com.microblink.capture.core.secured;

import com.microblink.capture.ping.model.SignedPayload;

public interface SignedPayloadListener {

    void onReady();

    void onPayloadSigned(PingScanType scanType, SignedPayload signedPayload);

    void onFailure();

}
