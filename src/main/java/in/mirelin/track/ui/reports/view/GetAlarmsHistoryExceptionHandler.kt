/*
 * Turns an uncaught coroutine failure into an ERROR on alarms, with no data and a message built
 * from the exception.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.rest.Resource

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class GetAlarmsHistoryExceptionHandler(key: CoroutineContext.Key<*>, private val model: ReportsViewModel) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // A null localized message yields "Api failed null".
        model.alarms.apply {
            value = Resource(Resource.Status.ERROR, null, "Api failed ${exception.localizedMessage}")
        }
    }

}
