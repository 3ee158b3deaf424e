/*
 * Turns an uncaught failure in the coroutine it is installed in into an ERROR Resource on the view
 * model's overSpeeding. It acts as the handler only when key is CoroutineExceptionHandler's key,
 * because coroutines look the handler up by that key.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.rest.Resource
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class OverSpeedingExceptionHandler(
    key: CoroutineContext.Key<*>,
    private val viewModel: ReportsViewModel
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // A null localized message is written as the text "null", giving "Api failed null".
        viewModel.overSpeeding.value =Resource(Resource.Status.ERROR,null,"Api failed ${exception.localizedMessage}")
    }
}
