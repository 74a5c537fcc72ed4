package data

import android.content.Context
import com.lantevia.android.library.MyEncryptedData

/**
 * The session a password reset belongs to: the signed-in user's e-mail.
 */
class SessionStore(private val context: Context) {
    /**
     * A new MyEncryptedData is made on each read, so the value follows a later login without a new
     * SessionStore.
     */
    val email: String get() = MyEncryptedData(context).email
}
