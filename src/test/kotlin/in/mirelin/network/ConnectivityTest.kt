package `in`.mirelin.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class ConnectivityTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun networkChangesArePostedAsConnectivityEvents() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // BaseApplication registered the watcher at start-up.
        val callback = shadowOf(manager).networkCallbacks.single()
        val wifi: Network = ShadowNetwork.newInstance(1)

        callback.onLost(wifi)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ConnectivityStateHolder.isConnected)
        assertFalse((NetworkEvents.value as Event.ConnectivityEvent).isConnected)

        callback.onAvailable(wifi)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ConnectivityStateHolder.isConnected)
        assertTrue((NetworkEvents.value as Event.ConnectivityEvent).isConnected)
        assertEquals(1, shadowOf(manager).networkCallbacks.size)
    }
}
