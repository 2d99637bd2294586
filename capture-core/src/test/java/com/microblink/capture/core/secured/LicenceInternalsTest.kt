/*
 * Exercises licence internals through EngineStub. It checks which ping listener is registered for
 * each mix of protection and rights, and that a captured document is pinged to a local receiver
 * while a failing receiver doesn't stop capture. It also checks that an online licence is refused
 * by the server, or fails once the server is gone. offline clears both address properties and
 * unlocks and terminates after each test.
 */
package com.microblink.capture.core.secured

import com.microblink.capture.Frames
import com.microblink.capture.analysis.CaptureState
import com.microblink.capture.analyze
import com.microblink.capture.captureUntil
import com.microblink.capture.directapi.AnalysisError
import com.microblink.capture.directapi.AnalyzerRunner
import com.microblink.capture.settings.AnalyzerSettings
import com.microblink.capture.stub.EngineStub
import com.microblink.capture.stub.LicenceServerStub
import com.microblink.capture.stub.PingReceiverStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LicenceInternalsTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Rights are passed as the engine's int codes, so this is just PING_USED's value of 1.
     */
    private val pingRights = intArrayOf(LicenceRight.PING_USED.intValue)

    @After
    fun offline() {
        System.clearProperty(CaptureSession.SERVER_URL_PROPERTY)
        System.clearProperty(PingPayloadListener.PING_URL_PROPERTY)
        EngineStub.unlock(context)
        AnalyzerRunner.terminate()
    }

    @Test
    fun initializeRegistersThePingListenerOnlyWithPingRightsAndKeepsTheUserId() {
        // Only protection together with the ping right registers PingPayloadListener; either one
        // alone leaves NoOpPingListener.
        EngineStub.unlock(context, protection = true, rights = pingRights)
        assertTrue(ListenerRegistry.listener is PingPayloadListener)
        val userId = UserIdProvider.userId!!

        EngineStub.unlock(context, protection = true)
        assertSame(NoOpPingListener, ListenerRegistry.listener)
        EngineStub.unlock(context, rights = pingRights)
        assertSame(NoOpPingListener, ListenerRegistry.listener)
        // UserIdProvider keeps the same id across repeated unlocks.
        assertEquals(userId, UserIdProvider.userId)
    }

    @Test
    fun capturedDocumentIsPingedAndAFailingReceiverDoesNotBreakAnalysis() {
        PingReceiverStub().use { receiver ->
            System.setProperty(PingPayloadListener.PING_URL_PROPERTY, receiver.url)
            // The ping address is set before unlocking, because the listener that registration
            // builds reads it only at construction.
            EngineStub.unlock(context, protection = true, rights = pingRights)
            AnalyzerRunner.settings = AnalyzerSettings(captureSingleSide = true)
            AnalyzerRunner.reset()

            captureUntil(CaptureState.DocumentCaptured)
            // Sending happens off the analysis thread, so the test waits up to 20 seconds for the
            // receiver to get a ping.
            val ping = receiver.received.poll(20, TimeUnit.SECONDS)!!
            assertTrue(ping, ping.contains(UserIdProvider.userId!!) && ping.contains("signature"))

            // With the receiver failing, the second capture still reaches DocumentCaptured, and
            // its ping stays queued because no 2xx reply removes it.
            receiver.failing = true
            AnalyzerRunner.reset()
            captureUntil(CaptureState.DocumentCaptured)
        }
    }

    @Test
    fun onlineLicenceIsRefusedByTheServerOrFailsWithoutIt() {
        val server = LicenceServerStub()
        System.setProperty(CaptureSession.SERVER_URL_PROPERTY, server.url)
        EngineStub.unlock(context, online = true)
        // terminate makes the next analysis initialize again, and so ask the server.
        AnalyzerRunner.terminate()

        // The server's answer disallows analysis, which surfaces as LICENSE_LOCKED.
        assertEquals(AnalysisError.LICENSE_LOCKED, analyze(Frames.image(Frames.card())))
        assertTrue(server.requests > 0)

        server.close()
        // A disallowing snapshot is never reused, so this analysis asks again. With the server
        // closed, the request fails and is reported as UNABLE_TO_ACTIVATE_ONLINE_LICENSE.
        assertEquals(AnalysisError.UNABLE_TO_ACTIVATE_ONLINE_LICENSE, analyze(Frames.image(Frames.card())))
    }
}
