/*
 * Lists resolved DTC entries for the selected vehicle over a chosen date range, and lets the user
 * sort them by resolved or trigger time, ascending or descending. Tapping a range label bolds it,
 * works out a start time and calls callDtcApi, which shows the progress bar and asks the view
 * model for "RESOLVED" history. Results arrive through the dtcResolvedArrays observer, which
 * refills dtcArr and rebuilds the list. The sort popup and the two direction toggles reorder
 * dtcArr in place and bind a fresh adapter, while sortByASC and sortByTriggerTime carry the choice
 * over to later loads.
 */
package `in`.mirelin.track.ui.dtc.view

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.textview.MaterialTextView
import com.github.zawadz88.materialpopupmenu.ViewBoundCallback
import com.github.zawadz88.materialpopupmenu.popupMenu

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.data.models.dtc.AlarmsItem
import `in`.mirelin.track.data.rest.Resource.Status
import `in`.mirelin.track.ui.dtc.adapter.DTCReportAdapter
import `in`.mirelin.track.ui.livescreen.view.LiveScreenActivity
import `in`.mirelin.track.ui.livescreen.view.LiveScreenViewModel

import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_resolved.*

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent

/**
 * Every listener and the observer are wired in onViewCreated, and the one-week range is requested
 * there before the observer is attached.
 */
@SuppressLint("NewApi")
class ResolvedFragment : BaseFragment<LiveScreenActivity>(), KoinComponent {

    /**
     * Resolved through Koin's viewModel delegate; getDtcHistory starts each load and
     * dtcResolvedArrays delivers its outcome.
     */
    val mViewModel by viewModel<LiveScreenViewModel>()
    /**
     * The one backing list: the observer refills it, the sort handlers reorder it in place, and
     * every DTCReportAdapter built here is given this same list.
     */
    var dtcArr = arrayListOf<AlarmsItem>()
    /**
     * True means ascending; starts ascending, matching the default toggle state.
     */
    var sortByASC = true
    /**
     * False sorts by resolved time, true by trigger time; the popup and both toggles read it.
     */
    var sortByTriggerTime = false
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_resolved, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    @SuppressLint("NewApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        oneWeek.setOnClickListener {
            selectedTextView(oneWeek)

        }
        oneMonth.setOnClickListener {
            selectedTextView(oneMonth)
        }
        threemonths.setOnClickListener {
            selectedTextView(threemonths)
        }
        sixMonths.setOnClickListener {
            selectedTextView(sixMonths)
        }
        oneYear.setOnClickListener {
            selectedTextView(oneYear)
        }
        all.setOnClickListener {
            selectedTextView(all)
        }
        selectedTextView(oneWeek)
        // The observer is owned by the fragment, not its view, so one left from an earlier view
        // would still be active; removing it first keeps a recreated view from getting duplicate
        // callbacks.
        mViewModel.dtcResolvedArrays.removeObservers(this)
        mViewModel.dtcResolvedArrays.observe(this, Observer { response ->
            when (response.status) {
                Status.ERROR -> {
                    // Only a toast is shown here, and dtcArr keeps its previous contents.
                    toaster.show(response.message!!)

                }
                Status.SUCCESS -> {
                    // Cleared before refilling, so a response with null data leaves the list empty
                    // and takes the empty branch below.
                    dtcArr.clear()

                    response.data?.let { dtcArr.addAll(it) }
                    // Example: after the user picks descending, a new range loads and descLayout
                    // is clicked in code to sort newest first; in the default state, ascending by
                    // resolved time, no click happens and rows stay in response order.
                    if (dtcArr.size > 0) {
                        sortByLayout.visibility = View.VISIBLE
                        ascDescLayout.visibility = View.VISIBLE
                        // Each successful load gets a new layout manager and adapter, as the sort
                        // handlers also replace the adapter.
                        rvDtcRecycler.layoutManager = LinearLayoutManager(context)
                        val adapter = DTCReportAdapter(requireContext(), dtcArr)
                        rvDtcRecycler.adapter = adapter
                        adapter.notifyDataSetChanged()
                        // A sort the user picked earlier also orders the new range.
                        if (!sortByASC || sortByTriggerTime) (if (sortByASC) ascLayout else descLayout).callOnClick()
                    } else {
                        // With nothing to sort, both sort controls are hidden and the problem view
                        // inside clProblem explains the empty range.
                        sortByLayout.visibility = View.GONE
                        ascDescLayout.visibility = View.GONE
                        // The adapter shows dtcArr itself, so it is told the list is now empty.
                        rvDtcRecycler.adapter?.notifyDataSetChanged()
                        showProblemUi("No DTC for selected range of dates", clProblem)

                    }


                }
                else -> {}
            }
        })


        // Opens a popup holding one custom radio-group item anchored to this control.
        sortByLayout.setOnClickListener {

            val menu = popupMenu {
                section {
                    customItem {
                        layoutResId = R.layout.layout_radio_button_resolved
                        viewBoundCallback = ViewBoundCallback { view ->
                            val radioGroup = view.findViewById<RadioGroup>(R.id.radioGroupPopup)
                            // The checked button follows the current sort key, so reopening the
                            // menu shows the last choice; it is checked before the listener is
                            // attached, so this call does not run a sort.
                            radioGroup.check(
                                if (sortByTriggerTime) {
                                    radioGroup.getChildAt(1).id
                                } else {
                                    radioGroup.getChildAt(0).id
                                }
                            )
                            // First option sorts by resolved time, the other by trigger time
                            radioGroup.setOnCheckedChangeListener { _, checkedId ->
                                val radioButton = radioGroup.findViewById<View>(checkedId) as RadioButton
                                // Any child other than the first is taken as trigger time.
                                if (radioGroup.indexOfChild(radioButton) == 0) {
                                    sortByTriggerTime = false
                                    if (sortByASC) {
                                        if (dtcArr.size > 1) {
                                            // compareValues puts null before any value, so entries
                                            // without a resolved time come first ascending and
                                            // last descending: times 300, null, 100 give null,
                                            // 100, 300 or 300, 100, null. Lists of zero or one
                                            // item are left as they are.
                                            dtcArr.sortWith { o1, o2 ->
                                                compareValues(o1.resolved?.time, o2.resolved?.time)
                                            }
                                        }
                                    } else {
                                        if (dtcArr.size > 1) {
                                            dtcArr.sortWith { o1, o2 ->
                                                compareValues(o2.resolved?.time, o1.resolved?.time)
                                            }
                                        }
                                    }
                                } else {
                                    sortByTriggerTime = true
                                    if (sortByASC) {
                                        if (dtcArr.size > 1) {
                                            dtcArr.sortWith { o1, o2 ->
                                                compareValues(o1.triggered?.time, o2.triggered?.time)
                                            }
                                        }
                                    } else {
                                        if (dtcArr.size > 1) {
                                            dtcArr.sortWith { o1, o2 ->
                                                compareValues(o2.triggered?.time, o1.triggered?.time)
                                            }
                                        }
                                    }
                                }
                                // A fresh adapter is bound rather than notifying the current one;
                                // both hold dtcArr.
                                val adapter = DTCReportAdapter(requireContext(), dtcArr)
                                rvDtcRecycler.adapter = adapter
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
            // Skipped when the fragment has no context; the menu anchors to the tapped view.
            context?.let { it1 -> menu.show(it1, it) }
        }

        // Also clicked from the observer to reapply a saved sort; fills the left segment, outlines
        // the right and swaps the icon colours.
        ascLayout.setOnClickListener {
            ascLayout.setBackgroundResource(R.drawable.oneside_left_fill_rectangle_bg)
            descLayout.setBackgroundResource(R.drawable.oneside_right_stroke_rectangle_bg)
            ascImg.setColorFilter(ContextCompat.getColor(context!!, R.color.white))
            descImg.setColorFilter(ContextCompat.getColor(context!!, R.color.dtc_darkblue))

            // Set before sorting so the popup and later loads use the same direction.
            sortByASC = true
            if (sortByTriggerTime) {
                if (dtcArr.size > 1) {
                    dtcArr.sortWith { o1, o2 ->
                        compareValues(o1.triggered?.time, o2.triggered?.time)
                    }
                }
            } else {
                if (dtcArr.size > 1) {
                    dtcArr.sortWith { o1, o2 ->
                        compareValues(o1.resolved?.time, o2.resolved?.time)
                    }
                }
            }
            val adapter = DTCReportAdapter(requireContext(), dtcArr)
            rvDtcRecycler.adapter = adapter
            adapter.notifyDataSetChanged()
        }

        // Mirror of the ascending handler: reversed comparator arguments give newest first, with
        // missing times last.
        descLayout.setOnClickListener {
            ascLayout.setBackgroundResource(R.drawable.oneside_left_stroke_rectangle_bg)
            descLayout.setBackgroundResource(R.drawable.oneside_right_fill_rectangle_bg)
            ascImg.setColorFilter(ContextCompat.getColor(context!!, R.color.dtc_darkblue))
            descImg.setColorFilter(ContextCompat.getColor(context!!, R.color.white))

            sortByASC = false
            if (sortByTriggerTime) {
                if (dtcArr.size > 1) {
                    dtcArr.sortWith { o1, o2 ->
                        compareValues(o2.triggered?.time, o1.triggered?.time)
                    }
                }
            } else {
                if (dtcArr.size > 1) {
                    dtcArr.sortWith { o1, o2 ->
                        compareValues(o2.resolved?.time, o1.resolved?.time)
                    }
                }
            }
            val adapter = DTCReportAdapter(requireContext(), dtcArr)
            rvDtcRecycler.adapter = adapter
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Hides the problem view and list and shows the progress bar until a callback fires.
     */
    fun callDtcApi(startDate: Long, toDate: Long) {
        clProblem.visibility = View.GONE
        rvDtcRecycler.visibility = View.GONE
        dtcProgressBar.visibility = View.VISIBLE
        // The callbacks only switch visibility; dtcArr is filled solely by the dtcResolvedArrays
        // observer set in onViewCreated. On failure the message is both toasted and shown in
        // clProblem.
        mViewModel.getDtcHistory(
            dataRepository.selectedVehicleId,
            startDate,
            toDate,
            "RESOLVED",
            onSuccess = {
                dtcProgressBar.visibility = View.GONE
                rvDtcRecycler.visibility = View.VISIBLE

            }, onFailure = {
                toaster.show(it)
                dtcProgressBar.visibility = View.GONE
                showProblemUi(it, clProblem)

            }
        )
    }
    /**
     * Bolds the chosen range label, sets every other label to the book face, then maps the label
     * to a start time and calls callDtcApi. A null or unmatched view leaves all labels in the book
     * face and requests nothing, since the when below has no else branch.
     */
    @SuppressLint("NewApi")
    fun selectedTextView(textView: MaterialTextView?) {
        // Both branches assign typefaces the same way; they differ only in how the fonts are
        // loaded, since Resources.getFont needs API 26 and ResourcesCompat covers older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val boldStyle = resources.getFont(R.font.sequel_sans_bold_body)
            val normalStyle = resources.getFont(R.font.sequel_sans_book_body)
        oneWeek?.apply {
            typeface = if (textView?.id == oneWeek.id) {
                boldStyle
            } else {
                normalStyle
            }

        }
        oneMonth?.apply {
            typeface = if (textView?.id == oneMonth.id) {
                boldStyle
            } else {
                normalStyle
            }
        }
        threemonths?.apply {
            typeface = if (textView?.id == threemonths.id) {
                boldStyle
            } else {
                normalStyle
            }
        }
        sixMonths?.apply {
            typeface = if (textView?.id == sixMonths.id) {
                boldStyle
            } else {
                normalStyle
            }
        }
        oneYear?.apply {
            typeface = if (textView?.id == oneYear.id) {
                boldStyle
            } else {
                normalStyle
            }
        }
        all?.apply {
            typeface = if (textView?.id == all.id) {
                boldStyle
            } else {
                normalStyle
            }
        }
        }
        else{
            val boldStyle = ResourcesCompat.getFont(context!!, R.font.sequel_sans_bold_body)
            val normalStyle = ResourcesCompat.getFont(context!!, R.font.sequel_sans_book_body)
            oneWeek?.apply {
                typeface = if (textView?.id == oneWeek.id) {
                    boldStyle
                } else {
                    normalStyle
                }

            }
            oneMonth?.apply {
                typeface = if (textView?.id == oneMonth.id) {
                    boldStyle
                } else {
                    normalStyle
                }
            }
            threemonths?.apply {
                typeface = if (textView?.id == threemonths.id) {
                    boldStyle
                } else {
                    normalStyle
                }
            }
            sixMonths?.apply {
                typeface = if (textView?.id == sixMonths.id) {
                    boldStyle
                } else {
                    normalStyle
                }
            }
            oneYear?.apply {
                typeface = if (textView?.id == oneYear.id) {
                    boldStyle
                } else {
                    normalStyle
                }
            }
            all?.apply {
                typeface = if (textView?.id == all.id) {
                    boldStyle
                } else {
                    normalStyle
                }
            }
        }
        // Each branch subtracts its span from the current local time and sends epoch milliseconds,
        // ending at the moment of the call.
        when (textView?.id) {
            oneWeek.id -> {

                val todayCalendar = Calendar.getInstance()
                todayCalendar.add(Calendar.DATE, -7)
                // The range starts seven days before now in local time; it is passed on as epoch
                // milliseconds.
                val rangeStart = todayCalendar.time

                callDtcApi(startDate = rangeStart.time, toDate = System.currentTimeMillis())
            }
            oneMonth.id -> {
                val todayCalendar = Calendar.getInstance()
                // Calendar clamps the day: from the 31st, going back into a 30-day month lands on
                // the 30th.
                todayCalendar.add(Calendar.MONTH, -1)
                val rangeStart = todayCalendar.time
                callDtcApi(startDate = rangeStart.time, toDate = System.currentTimeMillis())
            }
            threemonths.id -> {
                val todayCalendar = Calendar.getInstance()
                // Same clamping applies when three months back is a shorter month.
                todayCalendar.add(Calendar.MONTH, -3)
                val rangeStart = todayCalendar.time
                callDtcApi(startDate = rangeStart.time, toDate = System.currentTimeMillis())
            }
            sixMonths.id -> {
                val todayCalendar = Calendar.getInstance()
                todayCalendar.add(Calendar.MONTH, -6)
                val rangeStart = todayCalendar.time
                callDtcApi(startDate = rangeStart.time, toDate = System.currentTimeMillis())
            }
            oneYear.id -> {
                val todayCalendar = Calendar.getInstance()
                // From a leap day, one year back lands on the last day of that month.
                todayCalendar.add(Calendar.YEAR, -1)
                val rangeStart = todayCalendar.time
                callDtcApi(startDate = rangeStart.time, toDate = System.currentTimeMillis())
            }
            all.id -> {
                // A start of zero is the epoch itself, so every record up to now is requested.
                callDtcApi(startDate = 0, toDate = System.currentTimeMillis())
            }

        }

    }


}
