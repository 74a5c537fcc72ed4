package callbacks

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import data.UserStore
import org.daltavio.blackhole.ui.Login

/**
 * Back from the web login: a stored login closes the login screen.
 */
class LoginResultCallback(private val login: Login) : ActivityResultCallback<ActivityResult> {
    /**
     * The result code is not read. Only whether a login is now stored decides, so a login saved by
     * any path also closes the screen.
     */
    override fun onActivityResult(result: ActivityResult) {
        if (UserStore(login.applicationContext).isLoggedIn) login.finish()
    }
}
