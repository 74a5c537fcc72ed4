// Stand-in for the account server, which is not rebuilt: it signs a user in and hands back the
// login redirect the real pages send (lantevia-android://user-data/...), encrypted the way
// GenMyTransportUserData reads it. The user is unpaid; only a test's own call makes one paid.
package account

import android.content.Context
import com.google.gson.JsonObject
import com.lantevia.android.library.MyAes
import com.lantevia.android.library.MyTool
import com.lantevia.android.library.MyTransport
import java.net.URLEncoder
import java.util.UUID
import kotlinx.serialization.json.Json
import org.apache.commons.codec.digest.DigestUtils

object SignInServer {
    /** The accounts: e-mail to password. The first login with an e-mail registers it. */
    private val accounts = HashMap<String, String>()

    /** The login redirect for the account, or null when the password is not the account's. */
    fun loginRedirect(context: Context, email: String, password: String, paid: Boolean = false): String? {
        if (accounts.getOrPut(email) { password } != password) return null
        val now = System.currentTimeMillis()
        val pay = if (paid) MyTransport.PayMethod.STANDARD_PAY_METHOD else MyTransport.PayMethod.FREE_PAY_METHOD
        val verify = MyTransport.VerifyMethod.STANDARD_VERIFY_METHOD
        val duration = if (paid) MyTransport.Definition.getVerifyTime(false, pay, verify) else 0L
        val userData = MyTransport.UserData(
            UUID.randomUUID().toString(), UUID.randomUUID().toString(), email, email.substringBefore("@"),
            password, pay, 1, verify, now, now + duration, duration
        )
        // The user data is sealed with a fresh key, and that key with the hash of the app and
        // device description the login is bound to.
        val aes = MyAes()
        val aesKey = aes.generateKey()
        val device = JsonObject().apply {
            addProperty("PackageName", context.packageName)
            addProperty("Fingerprint", MyTool.getSha256Signature(context))
            addProperty("AndroidId", MyTool.getDeviceId(context))
        }
        val body = JsonObject().apply {
            addProperty("UserDataWithEncrypt", MyTool.byteArrayToBase64(aes.encrypt(Json.encodeToString(MyTransport.UserData.serializer(), userData).toByteArray(), aesKey)))
            addProperty("AesKeyWithEncrypt", MyTool.byteArrayToBase64(aes.encrypt(aesKey, DigestUtils.sha256(device.toString()))))
        }
        return MyTransport.Protocol.USER_DATA_PROTOCOL + URLEncoder.encode(body.toString(), "utf-8")
    }

    /** Sets a new password for a known account. */
    fun resetPassword(email: String, newPassword: String): Boolean {
        if (email !in accounts) return false
        accounts[email] = newPassword
        return true
    }
}
