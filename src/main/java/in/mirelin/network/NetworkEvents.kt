package `in`.mirelin.network

import androidx.lifecycle.LiveData

/**
 * The latest connectivity event, for any lifecycle owner to observe.
 */
object NetworkEvents : LiveData<Event>() {
    fun notify(event: Event) = postValue(event)
}
