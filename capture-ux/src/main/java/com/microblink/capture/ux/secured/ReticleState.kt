/*
 * One value at a time selects what the reticle draws, from nothing at all to error feedback.
 */
package com.microblink.capture.ux.secured

/**
 * What the reticle shows: nothing, the plain icon, sensing arcs (searching), the progress ring
 * (good frames accumulate), success feedback or error feedback.
 */
enum class ReticleState {
    HIDDEN,
    DEFAULT,
    SENSING,
    INDEFINITE_PROGRESS,
    SECONDARY_FEEDBACK,
    TERTIARY_FEEDBACK
}
