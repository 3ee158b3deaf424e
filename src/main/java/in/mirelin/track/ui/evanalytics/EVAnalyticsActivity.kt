package `in`.mirelin.track.ui.evanalytics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseActivity
import `in`.mirelin.track.ui.reports.view.ReportsViewModel

import org.koin.androidx.viewmodel.ext.android.viewModel

class EVAnalyticsActivity : BaseActivity() {

    lateinit var adapter: EvDropdownAdapter
    private val viewModelReport: ReportsViewModel by viewModel()
    var evDropdownArr = arrayListOf<String>(
        "Fleet Charge Status",
        "Currently Charging",
        "Fleet Battery Temperature",
        "Charging Events",
        "Charging Event Log",
        "Distance"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_ev_analytics)

        findViewById<TextView>(R.id.tvPreviousActivityTitle).text = "Home"
        findViewById<TextView>(R.id.tvToolbarTitle).text = "Ev Analytics"

        findViewById<LinearLayout>(R.id.llBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        adapter = EvDropdownAdapter()
        // Swap the content fragment to match the chosen dropdown entry
        adapter.onItemClick = { position ->
            when (position) {
                // Positions follow the order of evDropdownArr; reordering that list without
                // changing these branches shows the wrong screen under a label.
                0 -> {
                    replaceFragment(EVChargeStatus(), false, Bundle(), R.id.frameEvAnalytics, false)
                }
                1 -> {
                    replaceFragment(EVCurrentlyCharging(), false, Bundle(), R.id.frameEvAnalytics, false)
                }
                2 -> {
                    replaceFragment(EVFleetBatteryTemp(), false, Bundle(), R.id.frameEvAnalytics, false)
                }
                3 -> {
                    replaceFragment(EVChargingEvent(), false, Bundle(), R.id.frameEvAnalytics, false)
                }
                4 -> {
                    replaceFragment(EVChargingEventLog(), false, Bundle(), R.id.frameEvAnalytics, false)
                }
                5 -> {
                    replaceFragment(EVFleetDistance(), false, Bundle(), R.id.frameEvAnalytics, false)
                }
            }
        }
        findViewById<RecyclerView>(R.id.rvEvAnalytics).adapter = adapter
        findViewById<RecyclerView>(R.id.rvEvAnalytics).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The label starts on the first entry to match the fragment added at start-up.
        findViewById<TextView>(R.id.tvSelectedDropDown).text = evDropdownArr[0]
        // The card toggles the dropdown list open and closed; picking an item also closes it.
        findViewById<CardView>(R.id.cardView).setOnClickListener {
            findViewById<RecyclerView>(R.id.rvEvAnalytics).visibility = if (
                findViewById<RecyclerView>(R.id.rvEvAnalytics).visibility == View.VISIBLE){
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        // The first screen shown matches position 0, the same entry written into the selected
        // label above.
        addFragment(EVChargeStatus(), false,Bundle(),R.id.frameEvAnalytics,false,true)

    }

    inner class EvDropdownAdapter :
        RecyclerView.Adapter<EvDropdownAdapter.ViewHolder>() {

        var onItemClick: ((Int) -> Unit)? = null

        inner class ViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {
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
                findViewById<RecyclerView>(R.id.rvEvAnalytics).visibility = View.GONE
                findViewById<TextView>(R.id.tvSelectedDropDown).text = evDropdownArr[position]
                onItemClick?.invoke(position)
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(this@EVAnalyticsActivity)
                    .inflate(R.layout.fragment_ev_dropdown_item, parent, false)
            )
        }
    }
}
