package com.microblink.capture.settings

/**
 * Document group that
 * must be shown by user
 */
enum class EnforcedDocumentGroup {
    /**
     * valueOf and name use these exact spellings, so renaming changes them.
     */
    Dl,
    Id,
    Passport,
    PassportCard,
    Visa
}
