package `in`.mirelin.track.ui.reports.view

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Graph failures are only logged; no observable value is changed, so the screen gets no error
 * state from here.
 */
class GetGraphsExceptionHandler(key: CoroutineContext.Key<*>, private val model: ReportsViewModel) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Log a failure message for the graphs request
        model.log("Api failed ${exception.localizedMessage}")
    }

}
