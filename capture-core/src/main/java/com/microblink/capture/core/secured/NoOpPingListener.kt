/*
 * Supplies a signed-payload listener whose payload, ready and failure callbacks all do nothing and
 * return Unit.
 */
package com.microblink.capture.core.secured

import com.microblink.capture.ping.model.SignedPayload

object NoOpPingListener : SignedPayloadListener {

    override fun onPayloadSigned(
        scanType: PingScanType,
        pingData: SignedPayload,
    ) = Unit

    override fun onReady() = Unit

    override fun onFailure() = Unit

}
