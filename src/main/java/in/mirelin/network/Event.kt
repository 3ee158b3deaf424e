package `in`.mirelin.network

/**
 * What the network watcher reports to screens.
 */
sealed class Event {
    /**
     * Sealed, so a when over Event is exhaustive without an else branch.
     */
    class ConnectivityEvent(val isConnected: Boolean) : Event()
}
