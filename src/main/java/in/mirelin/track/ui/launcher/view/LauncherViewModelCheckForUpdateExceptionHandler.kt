/*
 * Coroutine exception handler for checkForUpdate that drops every uncaught exception, so neither
 * update callback runs when one escapes.
 */
package `in`.mirelin.track.ui.launcher.view

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class LauncherViewModelCheckForUpdateExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Failures are ignored.
    }

}
