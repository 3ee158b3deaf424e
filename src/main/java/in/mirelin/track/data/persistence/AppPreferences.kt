/*
 * Stores the signed-in user's session in SharedPreferences, one key per field. saveUserData writes
 * the session and logOut resets it. getUser then rebuilds a UserData from those keys, using an
 * empty token to mean signed out. A second set of PUSER_* keys holds another user's data in the
 * same way. Every write goes through setString, setInt or setBoolean, and each of these commits
 * one key by itself.
 */
package `in`.mirelin.track.data.persistence

import android.content.SharedPreferences

import `in`.mirelin.track.data.models.token.authtoken.UserData
import `in`.mirelin.track.data.models.token.authtoken.Userinfo

import org.koin.core.KoinComponent
import org.koin.core.get

class AppPreferences : KoinComponent {
    /**
     * Resolved from Koin when the object is built, so Koin must already be started and hold a
     * SharedPreferences definition.
     */
    val preferences: SharedPreferences = get()

    fun getUser(): UserData? {
            val usertoken = preferences.getString("USER_TOKEN", "")
            // A missing key falls back to "", so a fresh install also gives null. The id and type
            // fall back to -1.
            return if (usertoken != "") {
                val userId = preferences.getInt("USER_ID", -1)
                val userType = preferences.getInt("USER_TYPE", -1)
                val username = preferences.getString("USER_NAME", "")
                val userinfo = Userinfo()
                userinfo.apply {
                    this.typeid = userType
                    this.userid=userId
                    this.username=username
                }
                UserData().apply {
                    token = usertoken
                    this.userinfo =userinfo
                }
            } else
                null
    }
    fun saveUserData(userData: UserData?) {
        setString("USER_TOKEN", userData?.token ?:"")
        setInt("USER_ID", userData?.userinfo?.userid ?:-1)
        setInt("USER_TYPE", userData?.userinfo?.typeid ?:-1)
        setString("USER_NAME", userData?.userinfo?.username?:"")
        // When impPerm is null, the value already stored is read back through impersonate and
        // written again, so that flag is kept. Calling saveUserData(null) writes "" and -1, after
        // which getUser returns null.
        setBoolean("IMPERM",userData?.impPerm?: impersonate)
    }

    fun saveParentUserData(userData: UserData?) {
        setString("PUSER_TOKEN", userData?.token ?:"")
        setInt("PUSER_ID", userData?.userinfo?.userid ?:-1)
        setInt("PUSER_TYPE", userData?.userinfo?.typeid ?:-1)
        setString("PUSER_NAME", userData?.userinfo?.username?:"")
    }

    val impersonate: Boolean
        get() = preferences.getBoolean("IMPERM",false)



    val satellitePreference: Boolean
        get() = preferences.getBoolean("isSatelliteViewEnabled",false)
    /**
     * Writes the same sentinels that getUser treats as signed out.
     */
    fun logOut(){
        setString("USER_TOKEN", "")
        setInt("USER_ID",-1)
        setInt("USER_TYPE",-1)
        setString("USER_NAME","")
    }

    fun setIsEmailUser(isEmailUser: Boolean){
        setBoolean("EMAIL_USER",isEmailUser)
    }
    /**
     * apply() changes the in-memory map at once and writes to disk later, so a read right after
     * sees the new value.
     */
    fun setString(preferenceName: String, value: String) {
        val sharedPrefEditor = preferences.edit()
        sharedPrefEditor.putString(preferenceName, value)
        sharedPrefEditor.apply()
    }

    fun setInt(preferenceName: String, value: Int) {
        val sharedPrefEditor = preferences.edit()
        sharedPrefEditor.putInt(preferenceName, value)
        sharedPrefEditor.apply()
    }

    fun setBoolean(preferenceName: String, value: Boolean) {
        val sharedPrefEditor = preferences.edit()
        sharedPrefEditor.putBoolean(preferenceName, value)
        sharedPrefEditor.apply()
    }


}
