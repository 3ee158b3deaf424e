/*
 * Holds notification loading state as a Resource in MediatorLiveData, which the fragment both
 * writes and observes.
 */
package `in`.mirelin.track.ui.notifications.view

import androidx.lifecycle.MediatorLiveData
import `in`.mirelin.track.base.BaseViewModel
import `in`.mirelin.track.data.models.notifications.Notification
import `in`.mirelin.track.data.rest.Resource

class NotificationsViewModel : BaseViewModel() {
    val notifications = MediatorLiveData<Resource<List<Notification>>>()
}
