package `in`.mirelin.track.ui.reports.misc

/**
 * The tabs of the overview report (see OverViewReloadListener); no tab is named by the code yet.
 */
enum class OverviewTypeEnum
