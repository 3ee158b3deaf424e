/*
 * Sends uncaught coroutine failures to the model's log as the exception's localized message,
 * without touching any report field.
 */
package `in`.mirelin.track.ui.reports.view

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class AddNotificationToDbExceptionHandler(key: CoroutineContext.Key<*>, private val model: ReportsViewModel) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // A null localized message is logged as the text "null", since toString() is called on the
        // nullable value.
        model.log(exception.localizedMessage.toString())
    }

}
