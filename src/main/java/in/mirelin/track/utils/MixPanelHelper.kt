package `in`.mirelin.track.utils

import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONObject

object MixPanelHelper {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var mixpanel: MixpanelAPI

    fun isInitialised() = ::mixpanel.isInitialized

    /**
     * Sends an event with the given properties plus the application and platform, unless the
     * user opted out.
     */
    fun track(event: String, props: JSONObject) {
        if (mixpanel.hasOptedOutTracking()) return
        props.put("Application", "Track")
        props.put("Platform", "Android")
        mixpanel.track(event, props)
    }

    /**
     * As track, with the screen the event came from.
     */
    fun trackEvent(screen: String, event: String, props: JSONObject) = track(event, props.put("Screen", screen))
}
