package `in`.mirelin.track.ui.evanalytics

import android.os.Bundle
import android.os.Handler
import android.os.Looper

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseActivity

/**
 * The EV analytics dropdown callback made in EVAnalyticsFragment.onViewCreated. Positions follow
 * the order of evDropdownArr and the ids of EvDashboardRunnable. The screen goes into the
 * activity's fragment manager under its class name, where EvDashboardRunnable looks it up.
 */
class EvDropdownItemClickCallback(val fragment: EVAnalyticsFragment) : (Int) -> Unit {
    /**
     * The last position that opened a screen. It starts at 0, the first entry.
     */
    var position = 0

    /**
     * Positions outside 0..5 return before anything else, so no screen is replaced and position
     * keeps its previous value.
     */
    override fun invoke(position: Int) {
        val screen = when (position) {
            0 -> EVChargeStatus()
            1 -> EVCurrentlyCharging()
            2 -> EVFleetBatteryTemp()
            3 -> EVChargingEvent()
            4 -> EVChargingEventLog()
            5 -> EVFleetDistance()
            else -> return
        }
        this.position = position
        (fragment.activity as? BaseActivity)?.replaceFragment(screen, false, Bundle(), R.id.frameEvAnalytics, false)
        // Posted after the commit, so it runs once the new screen's view exists. The binding reads
        // the dashboard with !!, so it is posted only when one has been loaded.
        if (fragment.mViewModel.evDashboard.value?.data != null) {
            Handler(Looper.getMainLooper()).post(EvDashboardRunnable(position, this))
        }
    }
}
