/*
 * Turns an uncaught coroutine exception into an ERROR Resource on the view model's summary.
 * Observers waiting on a summary load then see the failure and its localized message.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.rest.Resource
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class SummaryExceptionHandler(key: CoroutineContext.Key<*>, private val model: ReportsViewModel) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, throwable: Throwable) {
        model.summary.value = Resource(Resource.Status.ERROR, null, "Api failed ${throwable.localizedMessage}")
    }
}
