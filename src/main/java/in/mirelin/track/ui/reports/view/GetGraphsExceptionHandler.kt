package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.rest.Resource

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Graph failures are logged and posted as an ERROR on the first graph's value, so the screen
 * shows the error and drops its loader.
 */
class GetGraphsExceptionHandler(key: CoroutineContext.Key<*>, private val model: ReportsViewModel) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Log a failure message for the graphs request
        model.log("Api failed ${exception.localizedMessage}")
        model.graphsSpeedBatteryOdoSignal.value = Resource(Resource.Status.ERROR, null, "Api failed ${exception.localizedMessage}")
    }

}
