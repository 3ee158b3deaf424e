package `in`.mirelin.track.ui.dtc.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import `in`.mirelin.track.ui.dtc.view.ActiveFragment
import `in`.mirelin.track.ui.dtc.view.ResolvedFragment

/**
 * The DTC report's pages, one per tab: the active DTCs first, then the resolved ones.
 */
class DTCPagerAdapter(fm: FragmentManager, private val tabCount: Int) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Every position except 0 gives a resolved page, so the active tab must stay first.
     */
    override fun getItem(position: Int): Fragment =
        if (position == 0) ActiveFragment() else ResolvedFragment()

    override fun getCount(): Int = tabCount
}
