/*
 * Handles each Resource state of the latest EV report request. A successful report is shown in
 * evReportFragment only when its first history entry holds more than one data point. Otherwise the
 * no-report text is toasted. Loading shows clLoader, an error toasts and hides it, and an auth
 * failure logs out.
 */
package `in`.mirelin.track.ui.reports.view

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.reports.evreports.Data
import `in`.mirelin.track.data.models.reports.evreports.EvReportsLatest
import `in`.mirelin.track.data.rest.Resource

class EvReportsObserver(private val reportsActivity: ReportsActivity) : Observer<Any> {
    override fun onChanged(t: Any?) {
        val resource = (t as Resource<*>)
        when (resource.status) {
            Resource.Status.SUCCESS -> {
                val evReport = (resource.data as EvReportsLatest?)
                if (evReport != null) {
                    when {
                        // A response that arrives but has no data object counts as having no
                        // report.
                        evReport.data == null -> {
                            reportsActivity.toast(reportsActivity.resources.getString(R.string.noReportText))
                        }
                        else -> {
                            // A missing history, first entry or data list counts as size 0. So 0
                            // or 1 points gives the toast, and 2 or more shows the report.
                            if(evReport.data.history?.getOrNull(0)?.data?.size ?: 0 > 1){
                                reportsActivity.toggleContainerVisibility()
                                if (!reportsActivity.evReportFragment.isVisible) {
                                    // The fragment takes a list, so the single report is wrapped
                                    // in a one-element list before it goes into the Bundle under
                                    // "data".
                                    val dataList = arrayListOf<Data?>()
                                    dataList.add(evReport.data)
                                    val bundle = Bundle()
                                    bundle.putParcelableArrayList("data",dataList)
                                    reportsActivity.replaceFragment(reportsActivity.evReportFragment, false, bundle, R.id.flContainer, false)
                                } else {
                                    // The same one-element list is built for the refresh path, so
                                    // initUi receives the same shape the Bundle carries.
                                    val dataList = arrayListOf<Data?>()
                                    dataList.add(evReport.data)
                                    reportsActivity.evReportFragment.initUi(dataList)
                                }
                            }else{
                                reportsActivity.toast(reportsActivity.resources.getString(R.string.noReportText))
                            }
                        }
                    }
                }
            }
            Resource.Status.LOADING -> {
                reportsActivity.findViewById<ConstraintLayout>(R.id.clLoader).visibility = View.VISIBLE
            }
            Resource.Status.ERROR -> {
                reportsActivity.toast(resource.message ?: "Api Failed")
                // The loader is hidden only on error here; a success leaves it to
                // toggleContainerVisibility or the fragment.
                reportsActivity.findViewById<ConstraintLayout>(R.id.clLoader).visibility = View.GONE
            }
            Resource.Status.AUTH_FAILURE -> {
                reportsActivity.logout(reportsActivity.mViewModel)
            }
        }
    }
}
