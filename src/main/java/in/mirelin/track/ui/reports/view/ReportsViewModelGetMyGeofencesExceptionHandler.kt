/*
 * Handles any exception that escapes a coroutine whose context holds this handler by setting the
 * view model's myGeofences field to an ERROR Resource.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.rest.Resource
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * The element is stored in the context under whatever key the caller passes in.
 */
class ReportsViewModelGetMyGeofencesExceptionHandler(key: CoroutineContext.Key<*>, private val viewModel: ReportsViewModel) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // If localizedMessage is null, the template prints it as "null".
        viewModel.myGeofences.value = Resource(Resource.Status.ERROR, null, "Api failed ${exception.localizedMessage}")
    }

}
