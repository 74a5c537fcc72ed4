/*
 * Reads and writes the signed-in user through MyEncryptedData, which each getter reads afresh
 * rather than caching.
 */
package data

import android.content.Context
import com.lantevia.android.library.MyEncryptState
import com.lantevia.android.library.MyEncryptedData
import com.lantevia.android.library.MyTransport

/**
 * The signed-in user, kept where the account pages keep it.
 */
class UserStore(private val context: Context) {
    private val encryptedData = MyEncryptedData(context)

    /**
     * Needs a non-empty token and user data that Definition does not mark as logged out.
     */
    val isLoggedIn: Boolean get() = encryptedData.token.isNotEmpty() && !MyTransport.Definition.isLogoutUserInfo(encryptedData.userData)

    val email: String get() = encryptedData.email

    fun save(userData: MyTransport.UserData) {
        encryptedData.setLogin(userData)
        MyEncryptState.update(context)
    }
}
