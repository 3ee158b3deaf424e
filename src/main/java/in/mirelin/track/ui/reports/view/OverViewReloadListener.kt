/*
 * Defines a callback that receives the overview type of a clicked tab.
 */
package `in`.mirelin.track.ui.reports.view

import `in`.mirelin.track.ui.reports.misc.OverviewTypeEnum

interface OverViewReloadListener {
    fun onClickOverViewTab(overviewTypeEnum: OverviewTypeEnum)
}
