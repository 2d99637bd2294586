/*
 * Decodes raw bytes into text by trying a fixed list of charsets in order and returning the first
 * result that decodes without error.
 */
package com.microblink.capture.util

import androidx.annotation.Keep

import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset

import kotlin.jvm.JvmStatic

/**
 * Class used for string manipulation
 */
class StringUtils {

    companion object {

        @Keep
        @JvmStatic
        private fun convertByteArrayToString(rawBytes: ByteArray): String {
            val charsets = arrayOf("UTF-8", "ISO-8859-1", "UTF-16", "US-ASCII")

            for (charsetName in charsets) {
                val charset = Charset.forName(charsetName)
                // A fresh decoder throws on malformed or unmappable bytes instead of substituting
                // characters, which lets the loop move on to the next charset.
                val decoder = charset.newDecoder()
                try {
                    // For example, the bytes C3 A9 pass as UTF-8 and return "é", and an empty
                    // array returns an empty string.
                    return decoder.decode(ByteBuffer.wrap(rawBytes)).toString()
                } catch (e: CharacterCodingException) {
                    // Bytes are not valid in this charset, try the next one
                }
            }
            return String(rawBytes, Charset.forName("US-ASCII"))
        }
    }
}
