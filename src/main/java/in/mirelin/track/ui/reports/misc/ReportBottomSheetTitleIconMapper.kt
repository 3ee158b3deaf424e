package `in`.mirelin.track.ui.reports.misc

import androidx.annotation.DrawableRes

/**
 * One row of the report bottom sheet: the report type, whose name is the row's text, and its icon.
 */
class ReportBottomSheetTitleIconMapper(val reportTypesEnum: ReportTypesEnum, @DrawableRes val icon: Int)
