package `in`.mirelin.network

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/**
 * Watches cellular and wifi networks and keeps whether any of them is connected; each change is
 * posted to NetworkEvents and handed to the activities that are NetworkConnectivityListeners.
 */
object ConnectivityStateHolder {
    var isConnected = false
        private set
    /**
     * Networks reported available and not yet lost. It is a set, so a repeated onAvailable for one
     * network counts once. It is guarded by its own lock in changed().
     */
    private val connectedNetworks = mutableSetOf<Network>()

    fun Application.registerConnectivityBroadcaster() {
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The start reads the default network of any transport, while later changes come only from
        // cellular and wifi networks.
        isConnected = manager.activeNetworkInfo?.isConnected == true
        // The starting state is posted too: the callback below reports only changes from it.
        NetworkEvents.notify(Event.ConnectivityEvent(isConnected))
        // Emptied so a second registration starts with no known networks.
        connectedNetworks.clear()
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()
        manager.registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = changed { connectedNetworks.add(network) }
            override fun onLost(network: Network) = changed { connectedNetworks.remove(network) }
        })
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity is NetworkConnectivityListener && activity is LifecycleOwner && activity.shouldBeCalled)
                    // LiveData ties this observer to the activity: it hears events only while
                    // started, gets the latest event on start, and is removed on destroy.
                    NetworkEvents.observe(activity, Observer { activity.networkConnectivityChanged(it) })
            }

            override fun onActivityResumed(activity: Activity) {
                if (activity is NetworkConnectivityListener && activity.checkOnResume)
                    // On resume the current state is handed over directly, not through
                    // NetworkEvents.
                    activity.networkConnectivityChanged(Event.ConnectivityEvent(isConnected))
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Runs update, then posts only when "any network up" flips. Losing wifi while cellular is
     * still up posts nothing.
     */
    private fun changed(update: () -> Unit) {
        synchronized(connectedNetworks) {
            update()
            val now = connectedNetworks.isNotEmpty()
            if (now == isConnected) return
            isConnected = now
        }
        NetworkEvents.notify(Event.ConnectivityEvent(isConnected))
    }
}
