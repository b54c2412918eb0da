/*
 * Hashes a string's UTF-8 bytes with SHA-256 and renders the digest as lowercase hex, returning an
 * empty string if the algorithm is unavailable.
 */
@file:JvmName("HashUtil")

package com.callenia.pointcu.data

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

fun String.sha256Hex(): String = try {
    val md = MessageDigest.getInstance("SHA-256")
    val bytes = toByteArray(Charsets.UTF_8)
    val digest = md.digest(bytes)
    toHex(digest)
} catch (e: NoSuchAlgorithmException) {
    e.printStackTrace(); ""
}

fun toHex(bytes: ByteArray): String {
    val sb = StringBuilder()
    // %02x pads to two digits and treats negative bytes as unsigned, so byte -1 becomes "ff" and
    // byte 10 becomes "0a".
    for (b in bytes) sb.append(String.format("%02x", b))
    return sb.toString()
}
