/*
 * Turns an uncaught coroutine exception into an ERROR Resource on the view model's trips.
 * Observers of the trip list load then see the failure together with its localized message.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.rest.Resource
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class TripsExceptionHandler(key: CoroutineContext.Key<*>, private val model: ReportsViewModel) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, throwable: Throwable) {
        model.trips.value = Resource(Resource.Status.ERROR, null, "Api failed ${throwable.localizedMessage}")
    }
}
