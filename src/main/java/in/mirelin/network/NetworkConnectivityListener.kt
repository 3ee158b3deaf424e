package `in`.mirelin.network

/**
 * An activity that implements this is told of connectivity changes while it is alive
 * (shouldBeCalled) and of the current state each time it resumes (checkOnResume).
 */
interface NetworkConnectivityListener {
    /**
     * Read only once, when the activity is created.
     */
    val shouldBeCalled: Boolean
    val checkOnResume: Boolean

    fun networkConnectivityChanged(event: Event)
}
