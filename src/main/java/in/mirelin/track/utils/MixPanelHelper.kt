package `in`.mirelin.track.utils

import com.mixpanel.android.mpmetrics.MixpanelAPI

object MixPanelHelper {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var mixpanel: MixpanelAPI

    fun isInitialised() = ::mixpanel.isInitialized
}
