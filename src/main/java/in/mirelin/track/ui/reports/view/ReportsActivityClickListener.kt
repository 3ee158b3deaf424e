/*
 * One listener class serves four views of ReportsActivity and chooses its action from clickId.
 * Each branch casts the held activity to ReportsActivity before it acts.
 */
package `in`.mirelin.track.ui.reports.view

import android.view.View
import `in`.mirelin.track.R
import `in`.mirelin.track.utils.Commons

// clickId tells which of the activity's views this listener is bound to.
class ReportsActivityClickListener(private val clickId: Int, private val activity: Any) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (clickId) {
            // 0 tracks the event and adds the filter fragment, adding it to the back stack.
            0 -> {
                Commons.track("User Clicked On Filter", "Report")
                (activity as ReportsActivity).addFragment(
                    ReportsFilterFragment(),
                    true,
                    containerId = R.id.flReportFilterFragmentContainer
                )
            }
            // 1 behaves like the back button.
            1 -> {
                (activity as ReportsActivity).onBackPressed()
            }
            // 2 repeats a tap on the currently selected bottom-sheet item.
            2 -> {
                (activity as ReportsActivity).onBottomSheetItemTap(
                    activity.bottomSheetSelectedItemIndex,
                    true
                )
            }
            // 3 tracks the download and starts the permission-checked flow.
            3 -> {
                Commons.track("Download Report", "Report")
                (activity as ReportsActivity).needsPermissionWithPermissionCheck()
            }
            else -> throw NullPointerException()
        }
    }
}
