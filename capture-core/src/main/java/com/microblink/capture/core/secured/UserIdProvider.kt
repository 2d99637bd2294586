/*
 * attach fills userId on its first call, either from the stored preference or from a new random
 * UUID saved with apply. apply updates memory at once and writes to disk in the background. Later
 * calls return immediately, and userId is null until attach runs.
 */
package com.microblink.capture.core.secured

import android.content.Context
import java.util.UUID

/**
 * The user id of this install, made once and kept in the app's shared preferences.
 */
object UserIdProvider {

    @Volatile
    var userId: String? = null
        private set

    fun attach(context: Context) {
        if (userId != null) return
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        userId = preferences.getString(KEY_USER_ID, null)
            ?: UUID.randomUUID().toString().also {
                preferences.edit().putString(KEY_USER_ID, it).apply()
            }
    }

    private const val PREFERENCES = "com.microblink.capture.user"
    private const val KEY_USER_ID = "userId"
}
