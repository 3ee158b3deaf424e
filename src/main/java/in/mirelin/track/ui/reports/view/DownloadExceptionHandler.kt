/*
 * Logs uncaught coroutine failures through the view model and leaves every report result holder
 * unchanged.
 */
package `in`.mirelin.track.ui.reports.view

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The caller passes the context key in; this class does not fix it.
 */
class DownloadExceptionHandler(key: CoroutineContext.Key<*>, private val model: ReportsViewModel) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, throwable: Throwable) {
        model.log("Api failed ${throwable.localizedMessage}")
    }
}
