package `in`.mirelin.track.ui.evanalytics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.data.rest.Resource
import `in`.mirelin.track.ui.fleetreports.FleetReportsActivity
import `in`.mirelin.track.ui.reports.view.ReportsViewModel
import `in`.mirelin.track.utils.Commons

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The EV analytics tab of FleetReportsActivity. A dropdown card picks one of six screens, shown in
 * frameEvAnalytics; the dashboard is read from the activity's ReportsViewModel, which the activity
 * also refreshes after the filter screen.
 */
class EVAnalyticsFragment : BaseFragment<FleetReportsActivity>() {

    lateinit var adapter: EvDropdownAdapter
    /**
     * Scoped to the activity, so this fragment and FleetReportsActivity share one instance, and
     * its loaded dashboard survives view recreation.
     */
    val mViewModel: ReportsViewModel by sharedViewModel()
    /**
     * Entries follow the order of EvDashboardRunnable's ids 0 to 5, from charge status to
     * distance.
     */
    var evDropdownArr = arrayListOf<String>(
        "Fleet Charge Status",
        "Currently Charging",
        "Fleet Battery Temperature",
        "Charging Events",
        "Charging Event Log",
        "Distance"
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_ev_analytics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = EvDropdownAdapter()
        // Swap the content fragment to match the chosen dropdown entry
        val onItemClick = EvDropdownItemClickCallback(this)
        adapter.onItemClick = onItemClick
        view.findViewById<RecyclerView>(R.id.rvEvAnalytics).adapter = adapter
        view.findViewById<RecyclerView>(R.id.rvEvAnalytics).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // The label starts on the first entry to match the screen shown at start-up.
        view.findViewById<TextView>(R.id.tvSelectedDropDown).text = evDropdownArr[0]
        // The end date is read once when the view is created; nothing here updates it afterwards.
        view.findViewById<TextView>(R.id.tvFilterEndDate).text =
            Commons.convertMillisecondsToReadableDate(dataRepository.selectedEndDateTime)
        // The card toggles the dropdown list open and closed; picking an item also closes it.
        view.findViewById<CardView>(R.id.cardView).setOnClickListener {
            // The list's visibility is the only open or closed state; there is no separate flag to
            // keep in step.
            view.findViewById<RecyclerView>(R.id.rvEvAnalytics).visibility = if (
                view.findViewById<RecyclerView>(R.id.rvEvAnalytics).visibility == View.VISIBLE){
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        // Without a loaded dashboard the first screen is shown empty and the dashboard is fetched;
        // each dashboard that arrives is bound into a fresh copy of the screen on show.
        if (mViewModel.evDashboard.value?.data == null) {
            onItemClick(0)
            mViewModel.getEVDashboardData()
        }
        // Tied to the view's lifecycle, so it stops with the view. LiveData hands over its current
        // value on registration, so an already loaded dashboard is shown at once, on the screen
        // held in onItemClick.position.
        mViewModel.evDashboard.observe(viewLifecycleOwner) {
            // Loading and error results are ignored, and the current screen stays as it is.
            if (it.status == Resource.Status.SUCCESS && it.data != null) onItemClick(onItemClick.position)
        }
    }

    inner class EvDropdownAdapter :
        RecyclerView.Adapter<EvDropdownAdapter.ViewHolder>() {

        var onItemClick: ((Int) -> Unit)? = null

        inner class ViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {
            /**
             * Nullable, so a row layout without this id binds nothing instead of throwing.
             */
            val tvDropdownItem: TextView? = view.findViewById(R.id.tvDropdownItem)
        }

        override fun getItemCount(): Int {
            return evDropdownArr.size
        }

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
        ) {
            // Each row reads evDropdownArr directly, so the list and the item count stay in step
            // without a copy.
            holder.tvDropdownItem?.text = evDropdownArr[position]
            holder.tvDropdownItem?.setOnClickListener {
                // Hides the list and updates the label before switching fragments, so the choice
                // shows even if the swap is slow.
                requireView().findViewById<RecyclerView>(R.id.rvEvAnalytics).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvSelectedDropDown).text = evDropdownArr[position]
                onItemClick?.invoke(position)
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(requireContext())
                    .inflate(R.layout.fragment_ev_dropdown_item, parent, false)
            )
        }
    }
}
