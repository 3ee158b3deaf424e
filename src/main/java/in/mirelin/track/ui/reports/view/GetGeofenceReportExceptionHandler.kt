/*
 * Turns an uncaught coroutine failure into an ERROR on geofenceReport, the only field this handler
 * writes, with the exception's localized message appended after "Api failed".
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.rest.Resource

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Coroutines find exception handlers in their context by CoroutineExceptionHandler.Key, so this
 * handler is used only when it is built with that key.
 */
class GetGeofenceReportExceptionHandler(key: CoroutineContext.Key<*>, private val model: ReportsViewModel) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        model.geofenceReport.apply {
            value = Resource(Resource.Status.ERROR, null, "Api failed ${exception.localizedMessage}")
        }
    }

}
