/*
 * Callback with one no-argument hook for a history tab click.
 */
package `in`.mirelin.track.ui.reports.view

interface HistoryReloadListener {
    fun onClickHistoryTab()
}
