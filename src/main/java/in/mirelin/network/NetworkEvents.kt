package `in`.mirelin.network

import android.os.Looper
import androidx.lifecycle.LiveData

/**
 * The latest connectivity event, for any lifecycle owner to observe. Network callbacks come on
 * their own thread and are posted; an event on the main thread is set at once.
 */
object NetworkEvents : LiveData<Event>() {
    /**
     * Other threads use postValue. Several posts made before the main thread runs deliver only the
     * last.
     */
    fun notify(event: Event) = if (Looper.myLooper() == Looper.getMainLooper()) value = event else postValue(event)
}
