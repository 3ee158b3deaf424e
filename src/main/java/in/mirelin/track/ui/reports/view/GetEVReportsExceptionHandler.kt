/*
 * Turns an uncaught coroutine failure into an ERROR on evReports with no data, unlike the loader's
 * own ERROR results, whose message is plain "Api failed".
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.rest.Resource

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class GetEVReportsExceptionHandler(key: CoroutineContext.Key<*>, private val model: ReportsViewModel) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * Runs only for exceptions not caught inside the coroutine, such as one thrown from a launch
     * body.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        model.evReports.apply {
            value = Resource(Resource.Status.ERROR, null, "Api failed ${exception.localizedMessage}")
        }
    }

}
