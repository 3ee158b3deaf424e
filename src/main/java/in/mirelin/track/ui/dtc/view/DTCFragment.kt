/*
 * Shows the DTC report screen inside its host activity by inflating the layout, setting two
 * toolbar titles on the host and linking a TabLayout with a ViewPager in both directions.
 * Selecting a tab moves the pager, and swiping the pager moves the selected tab. The adapter takes
 * its page count from the tabs already in the layout, so those tabs must exist before
 * onViewCreated runs.
 */
package `in`.mirelin.track.ui.dtc.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseActivity
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.ui.dtc.adapter.DTCPagerAdapter
import `in`.mirelin.track.ui.livescreen.view.LiveScreenActivity

class DTCFragment : BaseFragment<LiveScreenActivity>() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dtc, container, false)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The title is set only when the host is a LiveScreenActivity; any other host keeps its
        // current toolbar text.
        when (mActivity) {
            is LiveScreenActivity -> {
                (mActivity as LiveScreenActivity).setTextOnToolbar(
                    "DTC Report", (mActivity as LiveScreenActivity).findViewById(R.id.tvToolbarTitle)
                )
            }
        }

        when (mActivity) {
            is BaseActivity -> {
                // The !! throws a NullPointerException if no title is found for that class name.
                val liveScreenTitle = (mActivity as BaseActivity).getThisActivityTitle(
                    LiveScreenActivity::class.java.simpleName
                )!!
                (mActivity as BaseActivity).setTextOnToolbar(
                    liveScreenTitle, (mActivity as BaseActivity).findViewById(R.id.tvPreviousActivityTitle)
                )
            }
        }

        requireView().findViewById<TabLayout>(R.id.activeResolveTabs)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    requireView().findViewById<ViewPager>(R.id.dtcViewpager)?.currentItem = tab.position
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })

        // Pages are built with childFragmentManager, so they belong to this fragment, and there is
        // one page per tab. Without a context the adapter stays null and the pager shows nothing.
        val adapter = if (context != null) DTCPagerAdapter(
            childFragmentManager,
            requireView().findViewById<TabLayout>(R.id.activeResolveTabs).tabCount
        ) else null
        requireView().findViewById<ViewPager>(R.id.dtcViewpager)?.adapter = adapter
        adapter?.notifyDataSetChanged()
        
        requireView().findViewById<ViewPager>(R.id.dtcViewpager)?.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(requireView().findViewById<TabLayout>(R.id.activeResolveTabs)))

        // Up to two pages on each side of the current page stay alive, so switching between nearby
        // tabs does not rebuild them.
        requireView().findViewById<ViewPager>(R.id.dtcViewpager)?.offscreenPageLimit = 2
    }
}
