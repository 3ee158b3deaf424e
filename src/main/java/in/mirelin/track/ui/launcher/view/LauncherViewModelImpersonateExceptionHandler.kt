/*
 * Coroutine exception handler for impersonate that turns any uncaught exception into an ERROR on
 * the view model's authUser, reading Api failed plus the localized message, without calling
 * onFailure.
 */
package `in`.mirelin.track.ui.launcher.view

import `in`.mirelin.track.data.rest.Resource
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class LauncherViewModelImpersonateExceptionHandler(key: CoroutineContext.Key<*>, private val viewModel: LauncherViewModel) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        viewModel.apply {
            authUser.value = Resource(Resource.Status.ERROR, null, "Api failed ${exception.localizedMessage}")
        }
    }

}
