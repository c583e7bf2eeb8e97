package cn.edu.garmero.wordsnet_d.account

/**
 * The login state and device-token registration of UserAccount, under the name the database and
 * sync code use (AppConfigHolder.INSTANCE).
 */
object AppConfigHolder {

    fun isLoggedIn(): Boolean = UserAccount.isLoggedIn()

    fun registerDeviceToken() {
        UserAccount.registerDeviceToken()
    }
}
