/*
 * Posts an ERROR on evDashboard when a coroutine fails, appending text from a shared mutable box
 * that the code holding the same reference can fill before the failure happens.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.data.rest.Resource

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler

class GetEVDashboardDataExceptionHandler(
    key: CoroutineContext.Key<*>,
    private val model: ReportsViewModel,
    private val responseText: Ref.ObjectRef<*>
    ) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {

        model.evDashboard.apply {
            value = Resource(
                Resource.Status.ERROR,
                null,
                "Api failed ${exception.localizedMessage} ${responseText.element as String?}"
            )
        }
    }

}
