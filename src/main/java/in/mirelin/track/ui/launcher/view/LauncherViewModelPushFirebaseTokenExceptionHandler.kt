/*
 * Coroutine exception handler for pushFirebaseToken that drops every uncaught exception, including
 * the one raised when no user token is stored, so neither callback runs.
 */
package `in`.mirelin.track.ui.launcher.view

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class LauncherViewModelPushFirebaseTokenExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Failures are ignored.
    }

}
