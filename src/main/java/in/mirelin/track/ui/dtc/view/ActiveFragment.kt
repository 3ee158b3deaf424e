/*
 * Shows the active DTC entries for the selected vehicle and lets the user sort them by trigger
 * time. onViewCreated starts a fetch through the shared LiveScreenViewModel, whose callbacks only
 * toggle the progress bar and the problem UI, while the entries themselves arrive through the
 * observed dtcActiveArrays state. Each SUCCESS refills dtcArr, the single list that the ascending
 * and descending buttons and the sort popup then reorder in place. Every reorder builds a fresh
 * DTCReportAdapter over that same list, and sortByASC carries the last chosen direction from the
 * buttons to the popup.
 */
package `in`.mirelin.track.ui.dtc.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer

import com.github.zawadz88.materialpopupmenu.ViewBoundCallback
import com.github.zawadz88.materialpopupmenu.popupMenu

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.data.models.dtc.AlarmsItem
import `in`.mirelin.track.data.rest.Resource
import `in`.mirelin.track.ui.dtc.adapter.DTCReportAdapter
import `in`.mirelin.track.ui.livescreen.view.LiveScreenActivity
import `in`.mirelin.track.ui.livescreen.view.LiveScreenViewModel

import kotlinx.android.synthetic.main.fragment_active.*

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent

class ActiveFragment: BaseFragment<LiveScreenActivity>(),
    KoinComponent {

    val mViewModel: LiveScreenViewModel by viewModel()
    /**
     * Cleared and refilled on every SUCCESS, then sorted in place; each adapter is handed this
     * same list.
     */
    var dtcArr= ArrayList<AlarmsItem>()
    /**
     * Direction last picked with the buttons, which the popup option reuses. It starts true, but
     * the SUCCESS branch does not sort, so the list keeps its delivered order until a button or
     * the popup is used.
     */
    var sortByASC=true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_active, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The list stays hidden behind the progress bar until the fetch's success callback swaps
        // them.
        rvDtcRecycler.isVisible=false
        dtcProgressBar.isVisible=true

        mViewModel.getDtcHistory(dataRepository.selectedVehicleId,
            0,
            0,
            "ACTIVE_NOW", {

                dtcProgressBar.isVisible=false
                rvDtcRecycler.isVisible=true
            }, {

                // On failure the message is both toasted and shown in clProblem, and the list is
                // left hidden.
                toaster.show(it)
                dtcProgressBar.isVisible=false
                showProblemUi(it, clProblem)
            })

        // Dropping observers this fragment registered earlier keeps a repeated onViewCreated from
        // adding a second observer that would handle each update twice.
        mViewModel.dtcActiveArrays.removeObservers(this)
        mViewModel.dtcActiveArrays.observe(this,Observer { state ->
            when (state.status) {
                Resource.Status.SUCCESS -> {

                    // Cleared first so a repeated SUCCESS replaces the entries rather than
                    // appending; null data leaves the list empty.
                    dtcArr.clear()
                    state.data?.let {
                        dtcArr.addAll(it)
                    }

                    // With no entries the sort controls are hidden, since there is nothing to
                    // order, and a message is shown instead.
                    if (dtcArr.size > 0) {

                        sortByLayout.isVisible=true
                        ascDescLayout.isVisible=true

                        val adapter = DTCReportAdapter(requireContext(), dtcArr)
                        rvDtcRecycler.adapter = adapter
                        adapter.notifyDataSetChanged()
                    } else {
                        sortByLayout.isVisible=false
                        ascDescLayout.isVisible=false
                        showProblemUi("No Active DTC found", clProblem)
                    }
                }
                // Errors only toast here; any other status falls through and is ignored.
                Resource.Status.ERROR -> {
                    toaster.show(state.message!!)
                }
                else -> {}
            }
        })

        ascLayout.setOnClickListener {

            ascLayout.setBackgroundResource(R.drawable.oneside_left_fill_rectangle_bg)
            descLayout.setBackgroundResource(R.drawable.oneside_right_stroke_rectangle_bg)
            ascImg.setColorFilter(context?.let { ContextCompat.getColor(it, R.color.white) }!!)
            descImg.setColorFilter(context?.let { ContextCompat.getColor(it, R.color.dtc_darkblue) }!!)

            sortByASC=true
            // compareValues puts a null time before any time, so ascending turns times 30, null,
            // 10 into null, 10, 30. Fewer than two entries need no sort, though the adapter is
            // still rebuilt.
            if (dtcArr.size>1){
                //Sort the list by trigger time
                dtcArr.sortWith(Comparator { o1, o2 -> compareValues(o1.triggered?.time, o2.triggered?.time) })
            }


            // A new adapter over the same reordered list replaces the old one on every sort.
            val adapter = DTCReportAdapter(requireContext(), dtcArr)
            rvDtcRecycler.adapter = adapter
            adapter.notifyDataSetChanged()
        }

        descLayout.setOnClickListener {

            ascLayout.setBackgroundResource(R.drawable.oneside_left_stroke_rectangle_bg)
            descLayout.setBackgroundResource(R.drawable.oneside_right_fill_rectangle_bg)
            ascImg.setColorFilter(context?.let { ContextCompat.getColor(it, R.color.dtc_darkblue) }!!)
            descImg.setColorFilter(context?.let { ContextCompat.getColor(it, R.color.white) }!!)

            sortByASC=false
            if (dtcArr.size>1){
                // Swapping the arguments reverses the order: 30, null, 10 becomes 30, 10, null, so
                // entries without a trigger time go last.
                dtcArr.sortWith(Comparator { o1, o2 -> compareValues(o2.triggered?.time, o1.triggered?.time) })
            }

            val adapter = DTCReportAdapter(requireContext(), dtcArr)
            rvDtcRecycler.adapter = adapter
            adapter.notifyDataSetChanged()
        }

        /**
         * Shows the sort option popup; the first option re-sorts the list
         * by trigger time in the currently selected direction.
         * */
        sortByLayout.setOnClickListener {

            val menu = popupMenu {
                section {
                    customItem {
                        layoutResId=R.layout.layout_radio_button_active
                        viewBoundCallback = ViewBoundCallback { itemView ->

                            val radioButtonSortOptionGroup: RadioGroup =
                                itemView.findViewById(R.id.radioGroupPopup)

                            // The popup view is bound afresh each time the menu opens, with its
                            // only option unchecked, so picking it is a change that re-sorts.
                            radioButtonSortOptionGroup.clearCheck()

                            // Only a change of checked option re-sorts.
                            radioButtonSortOptionGroup.setOnCheckedChangeListener { group, checkedId ->

                                val checkedRadioButton =
                                    radioButtonSortOptionGroup.findViewById<View>(checkedId) as RadioButton

                                // Only the first radio option is handled; a check on any other
                                // index does nothing.
                                when (radioButtonSortOptionGroup.indexOfChild(checkedRadioButton)) {

                                    0 -> {
                                        // The popup has no direction of its own and repeats the
                                        // last button's order, so after the descending button it
                                        // sorts descending again.
                                        if (sortByASC){
                                            if (dtcArr.size>1){
                                                //Sort the list by trigger time
                                                dtcArr.sortWith(Comparator { o1, o2 -> compareValues(o1.triggered?.time, o2.triggered?.time) })
                                            }
                                        }else{
                                            if (dtcArr.size>1){
                                                dtcArr.sortWith(Comparator { o1, o2 -> compareValues(o2.triggered?.time, o1.triggered?.time) })
                                            }
                                        }

                                        val adapter = DTCReportAdapter(requireContext(), dtcArr)
                                        rvDtcRecycler.adapter = adapter
                                        adapter.notifyDataSetChanged()

                                    }
                                }

                            }


                        }
                    }

                }


            }

            // Anchored to the clicked sort view; nothing is shown if the fragment has no context.
            context?.let { it1 -> menu.show(it1, it) }


        }
    }
}
