package `in`.mirelin.track.data

import android.content.SharedPreferences
import `in`.mirelin.track.data.models.notifications.Notification
import `in`.mirelin.track.data.models.token.authtoken.UserData
import `in`.mirelin.track.data.models.token.authtoken.Userinfo
import `in`.mirelin.track.data.persistence.AppDatabaseDao
import `in`.mirelin.track.data.persistence.AppPreferences
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.RobolectricTestRunner

/**
 * The data layer as BaseApplication (the manifest's application) joins it through Koin.
 */
@RunWith(RobolectricTestRunner::class)
class PersistenceTest : KoinComponent {

    /**
     * Each test's application starts Koin, and Koin cannot start while it is already running, so
     * it is stopped after every test.
     */
    @After
    fun tearDown() = stopKoin()

    private fun user(token: String, id: Int, name: String, impPerm: Boolean?) = UserData().apply {
        this.token = token
        this.impPerm = impPerm
        userinfo = Userinfo().apply { userid = id; typeid = 3; username = name }
    }

    @Test
    fun savedUserLogoutAndImpersonationKeys() {
        // Resolved from the modules the application registers with Koin.
        val preferences: AppPreferences = get()
        // Robolectric gives each test fresh storage, so no user is saved yet.
        assertNull(preferences.getUser())

        preferences.saveUserData(user("tok", 7, "ops@fleet", true))
        preferences.saveParentUserData(user("ptok", 7, "ops@fleet", null))
        val saved = preferences.getUser()!!
        assertEquals("tok", saved.token)
        assertEquals(7, saved.userinfo?.userid)
        assertEquals("ops@fleet", saved.userinfo?.username)
        // impersonate is taken from the saved user's impPerm, which is true here.
        assertTrue(preferences.impersonate)

        // A user without impPerm keeps the stored flag.
        preferences.saveUserData(user("tok2", 8, "driver", null))
        assertTrue(preferences.impersonate)

        // Logout clears only the current user's data.
        preferences.logOut()
        assertNull(preferences.getUser())
        // Logout leaves the parent user and the impersonation flag.
        assertEquals("ptok", get<SharedPreferences>().getString("PUSER_TOKEN", null))
        assertTrue(preferences.impersonate)
        // The satellite preference reads false after logout.
        assertFalse(preferences.satellitePreference)
    }

    @Test
    fun notificationsNewestFirstAndDeleteAll() = runBlocking {
        val dao: AppDatabaseDao = get()
        // Inserted out of time order, so the expected order comes from the timestamp, not from
        // insertion.
        dao.addNotification(Notification(title = "old", message = "a.csv", timestamp = 1000L, status = 1))
        dao.addNotification(Notification(title = "new", message = "b.csv", timestamp = 3000L, status = 1))
        dao.addNotification(Notification(title = "mid", message = "c.csv", timestamp = 2000L, status = 1))
        assertEquals(listOf("new", "mid", "old"), dao.getNotifications().map { it.title })

        dao.deleteNotifications()
        assertTrue(dao.getNotifications().isEmpty())
    }
}
