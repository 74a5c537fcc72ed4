/*
 * AES-CBC with PKCS5 padding; each message carries its own random 16-byte IV in front of the
 * ciphertext, so decrypt needs only the key.
 */
package com.lantevia.android.library

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The account protocol's AES: CBC with PKCS5 padding, a random IV written before the ciphertext.
 */
class MyAes {
    private val random = SecureRandom()

    fun generateKey(): ByteArray = KeyGenerator.getInstance("AES").run {
        // A 256-bit key, drawn from the shared SecureRandom.
        init(256, random)
        generateKey().encoded
    }

    fun encrypt(data: ByteArray, key: ByteArray): ByteArray {
        val iv = ByteArray(16).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        // The output is 16 bytes of IV plus the padded ciphertext, so 20 bytes of data give 16 +
        // 32 = 48 bytes.
        return iv + cipher.doFinal(data)
    }

    fun decrypt(data: ByteArray, key: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // Reads the first 16 bytes back as the IV.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(data, 0, 16))
        return cipher.doFinal(data, 16, data.size - 16)
    }
}
