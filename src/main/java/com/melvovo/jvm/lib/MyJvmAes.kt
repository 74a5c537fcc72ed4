package com.melvovo.jvm.lib

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC with PKCS5 padding. Only encrypt does work: decrypt opens none of the values the code
 * hides, it returns null.
 */
object MyJvmAes {
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    /**
     * This returns a new array on every call, holding 0, 1, …, 15 in order.
     */
    fun getDefaultIv(): ByteArray = ByteArray(16) { it.toByte() }

    /**
     * The key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws.
     */
    fun encrypt(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray =
        Cipher.getInstance(TRANSFORMATION).run {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            doFinal(data)
        }

    @Suppress("UNUSED_PARAMETER")
    fun decrypt(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray? = null
}
