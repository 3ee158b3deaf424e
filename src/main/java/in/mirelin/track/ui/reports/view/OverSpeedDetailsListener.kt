/*
 * Callback that reports a changed over-speed filter as two integers.
 */
package `in`.mirelin.track.ui.reports.view

interface OverSpeedDetailsListener {
    fun onOverSpeedFilterChange(filterFrom: Int, filterTo: Int)
}
