/*
 * Reports an uncaught coroutine failure as an ERROR Resource on the view model's pilferage, with
 * the exception's localized message appended to "Api failed". Coroutines find it only if key is
 * CoroutineExceptionHandler's key.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.rest.Resource
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class PilferageExceptionHandler(
    key: CoroutineContext.Key<*>,
    private val viewModel: ReportsViewModel
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // A null localized message ends up as the text "null" in the error string.
        viewModel.pilferage.value =Resource(Resource.Status.ERROR,null,"Api failed ${exception.localizedMessage}")
    }
}
