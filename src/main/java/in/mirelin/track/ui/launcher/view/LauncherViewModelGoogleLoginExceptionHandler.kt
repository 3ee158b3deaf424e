/*
 * Coroutine exception handler for googleLogin that turns any uncaught exception, such as a network
 * or cast error, into an ERROR on the view model's authUser, reading Api failed followed by the
 * exception's localized message.
 */
package `in`.mirelin.track.ui.launcher.view

import `in`.mirelin.track.data.rest.Resource
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class LauncherViewModelGoogleLoginExceptionHandler(key: CoroutineContext.Key<*>, private val viewModel: LauncherViewModel) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        viewModel.apply {
            authUser.value = Resource(Resource.Status.ERROR, null, "Api failed ${exception.localizedMessage}")
        }
    }

}
