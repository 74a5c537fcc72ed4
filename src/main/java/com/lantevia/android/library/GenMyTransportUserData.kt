/*
 * Turns a URL-encoded JSON payload into a MyTransport.UserData through two decryption steps.
 * First, the wrapped key is decrypted with a SHA-256 digest of this app and device. Then that key
 * decrypts the user data, which is decoded from JSON.
 */
package com.lantevia.android.library

import android.content.Context

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import kotlinx.serialization.json.Json

import org.apache.commons.codec.digest.DigestUtils

class GenMyTransportUserData(val token: String, val email: String, val name: String,
    val password: String, val payMethod: Int, val deviceCount: Int, val authorizationStartTime:
    Long, val authorizationEndTime: Long) {
  companion object {
    @Throws(UnsupportedEncodingException::class)
    fun parseString(context: Context, value: String, deviceInfo: String): MyTransport.UserData {
      printWithDebug("已加密：" + value)
      val jsonObject =
          JsonParser.parseString(URLDecoder.decode(value, "utf-8")).asJsonObject
      val userDataWithEncrypt = jsonObject.get("UserDataWithEncrypt").asString

      // The AES key is encrypted with the SHA-256 of this app/device description
      val key = JsonObject()
      // The digest covers key.toString(), so property names, values and insertion order must match
      // those used for encryption, or decryption fails.
      key.addProperty("PackageName", context.packageName)
      key.addProperty("Fingerprint", MyTool.getSha256Signature(context))
      key.addProperty("AndroidId", deviceInfo)
      val aesUtil = MyAes()
      val aesKeyWithEncrypt = jsonObject.get("AesKeyWithEncrypt").asString
      // The 32-byte SHA-256 digest decrypts the wrapped key, and the result is the key used on the
      // next step.
      val aesKey = aesUtil.decrypt(MyTool.base64ToByteArray(aesKeyWithEncrypt),
        DigestUtils.sha256(key.toString()))
      val tmpUserData = aesUtil.decrypt(MyTool.base64ToByteArray(userDataWithEncrypt), aesKey)
      val stringUserData = String(tmpUserData, Charsets.UTF_8)
      // The decrypted text must match UserData's serializable fields, and the default Json throws
      // on unknown keys.
      val userData = Json.decodeFromString<MyTransport.UserData>(stringUserData)
      return userData
    }
  }
}
