package `in`.mirelin.track.ui.reports.view

/**
 * ReportsActivity implements this and loads the trip detail for that span.
 */
interface DailyDetailsListener {
    /**
     * from and to bound the tapped day of the daily report, in epoch milliseconds.
     */
    fun onClickDailyItem(from: Long, to: Long)
}
