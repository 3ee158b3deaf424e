package `in`.mirelin.track.ui.launcher

import android.content.Context
import androidx.startup.InitializationProvider
import `in`.mirelin.track.ui.home.view.HomeActivity
import `in`.mirelin.track.ui.launcher.view.LauncherActivity
import `in`.mirelin.track.utils.AppConstants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The app starts through its launcher (the real BaseApplication), with the server pointed at an
 * unused local port, so REST and socket calls just fail.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LauncherActivityTest {

    @Before
    fun pointAtNoServer() {
        AppConstants.BASE_URL = "http://127.0.0.1:9/"
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun launcherOpensWithoutAStoredUser() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        assertFalse(launcher.isFinishing)
    }

    @Test
    fun aStoredUserGoesStraightToHome() {
        // What Android does at process start: the manifest's start-up provider (WorkManager)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "in.mirelin.track.androidx-startup")
        RuntimeEnvironment.getApplication().getSharedPreferences("track-mirelin-sp", Context.MODE_PRIVATE)
            .edit().putString("USER_TOKEN", "token").commit()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        assertEquals(HomeActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component?.className)

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertFalse(home.isFinishing)
    }
}
