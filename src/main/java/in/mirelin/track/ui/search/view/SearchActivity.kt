/*
 * Shows a searchable list of vehicles read from the data repository: either every tracked vehicle
 * or only those without a location, chosen by an intent extra. onCreate fills mList once and
 * passes it to setVehiclesAdapter, which installs a new SearchAdapter or shows a no-data panel.
 * Typed text is lower-cased and sent to the adapter's filter. When dataRepository.isFilterApplied
 * is set, the next back press rebuilds the list from mList using the repository's searchFilters
 * and reapplies the search text. onDestroy resets the shared selection and filter state.
 */
package `in`.mirelin.track.ui.search.view

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton

import `in`.mirelin.network.Event
import `in`.mirelin.network.NetworkConnectivityListener
import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseActivity
import `in`.mirelin.track.data.models.socket.GprsModel
import `in`.mirelin.track.ui.reports.view.ReportsActivity
import `in`.mirelin.track.ui.search.adapter.SearchAdapter
import `in`.mirelin.track.ui.search.misc.SearchFilters
import `in`.mirelin.track.utils.Commons
import `in`.mirelin.track.utils.MixPanelHelper

import java.util.Locale

import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.KoinComponent

class SearchActivity : BaseActivity(), SearchAdapter.ItemListener,
    SearchAdapter.ButtonListener, KoinComponent, NetworkConnectivityListener {
    override val shouldBeCalled: Boolean
        get() = true

    /**
     * Replaced by a new adapter on every non-empty setVehiclesAdapter call, so the search filter
     * always acts on the latest adapter that was built.
     */
    var rvAdapter: SearchAdapter? = null
    /**
     * Unfiltered source list. onBackPressed filters a copy of it, so each filter pass starts from
     * the full set instead of narrowing an earlier result.
     */
    var mList = ArrayList<GprsModel>()
    override val checkOnResume = true

    val mViewModel by lazy { getViewModel<SearchViewModel>() }

    /**
     * On disconnect, shows the first status message and resets lastCommunicationTime to 0. On
     * reconnect, shows the second message. The last argument is true only while disconnected.
     */
    override fun networkConnectivityChanged(event: Event) {
        if (event is Event.ConnectivityEvent) {
            if (!event.isConnected) {
                Commons.toggleSnackBar(
                    resources.getStringArray(R.array.connectionStatusMessageArray)[0],
                    null,
                    this,
                    !event.isConnected
                )
                dataRepository.lastCommunicationTime = 0L
            } else Commons.toggleSnackBar(
                resources.getStringArray(R.array.connectionStatusMessageArray)[1],
                null,
                this,
                !event.isConnected
            )
        }
    }

    /**
     * The toolbar titles are restored before the dispatcher pops the back stack. The previous
     * title falls back to "Home" here, whereas onCreate requires it to be non-null.
     */
    override fun onBackPressed() {
        hideKeyboard()
        setTextOnToolbar("Search", findViewById(R.id.tvToolbarTitle))
        val prevScreenTitle = getPreviousActivityTitle() ?: "Home"
        setTextOnToolbar(prevScreenTitle, findViewById(R.id.tvPreviousActivityTitle))
        onBackPressedDispatcher.onBackPressed()
        // Each active criterion narrows the same copy in turn, so a vehicle is kept only if it
        // passes all of them.
        if (dataRepository.isFilterApplied) {
            var filteredList = mList.toMutableList()
            // A speedMax of -1 turns the speed criterion off entirely.
            if (mViewModel.dataRepository.searchFilters.speedMax != -1) {
                // The range is inclusive at both ends. With min 20 and max 60, speeds 20 and 60
                // are kept and 61 is removed. A null speed is never in the range, so it is
                // removed.
                val speedRangeUpdated = IntRange(
                    mViewModel.dataRepository.searchFilters.speedMin,
                    mViewModel.dataRepository.searchFilters.speedMax
                )
                // Removing through the iterator drops items in place while walking the list, which
                // a for-each loop over the same list could not do.
                val iterator: MutableIterator<GprsModel> = filteredList.iterator()
                while (iterator.hasNext()) {
                    val speed = iterator.next().speed
                    if (speed?.toInt() !in speedRangeUpdated) {
                        iterator.remove()
                    }
                }
            }

            // Keeps vehicles whose fuel type is one of those selected. A vehicle without
            // vehicleInfo or modelInfo yields null and is removed unless null itself is in the
            // selection.
            if (mViewModel.dataRepository.searchFilters.fuelType.isNotEmpty()) {
                val iterator: MutableIterator<GprsModel> = filteredList.iterator()
                while (iterator.hasNext()) {
                    val vehicleInfo = iterator.next().vehicleInfo
                    if (!mViewModel.dataRepository.searchFilters.fuelType.contains(vehicleInfo?.modelInfo?.fuelType)) {
                        iterator.remove()
                    }
                }
            }

            if (mViewModel.dataRepository.searchFilters.deviceType.isNotEmpty()) {
                val iterator: MutableIterator<GprsModel> = filteredList.iterator()
                while (iterator.hasNext()) {
                    val vehicleInfo = iterator.next().vehicleInfo
                    val listOfDeviceTypes =
                        vehicleInfo?.deviceInfo?.map { deviceInfo -> deviceInfo.devicetype }
                    // A vehicle is kept only if it has every selected device type, not just one of
                    // them. A vehicle with no vehicleInfo is dropped, and a device with no
                    // devicetype matches none.
                    if (listOfDeviceTypes?.containsAll(mViewModel.dataRepository.searchFilters.deviceType) != true) {
                        iterator.remove()
                    }
                }
            }

            // Same membership rule as the fuel type, applied to the model's vehicle type.
            if (mViewModel.dataRepository.searchFilters.vehicleType.isNotEmpty()) {
                val iterator: MutableIterator<GprsModel> = filteredList.iterator()
                while (iterator.hasNext()) {
                    val vehicleInfo = iterator.next().vehicleInfo
                    if (!mViewModel.dataRepository.searchFilters.vehicleType.contains(vehicleInfo?.modelInfo?.vehicleType))
                        iterator.remove()
                }
            }
            // An empty result shows the no-data panel instead of the list.
            setVehiclesAdapter(filteredList)
            // The new adapter starts unfiltered, so any search text is reapplied to it after 200
            // ms on this thread's looper.
            Handler().postDelayed({
                val searchInput = findViewById<EditText>(R.id.etSearch)
                if (searchInput.text.toString().isNotEmpty()) {
                    rvAdapter?.filter?.filter(findViewById<EditText>(R.id.etSearch).text.toString().toLowerCase(Locale.getDefault()))
                }
            }, 200)
            // Cleared so that a later back press without new filter choices does not filter again.
            dataRepository.isFilterApplied = false
        }
    }

    /**
     * Acts only while online. The !! operators throw if the model, its vehicleId, its vehicleInfo
     * or its vehicleNo is null.
     */
    override fun onButtonClick(model: GprsModel?) {
        hideKeyboard()
        if (dataRepository.isOnline) {
            dataRepository.selectedVehicleId = model?.vehicleId!!
            dataRepository.selectedVehicleNumber = model.vehicleInfo?.vehicleNo!!
            val eventOnReport = JSONObject()
                .accumulate("Id", model.vehicleId!!)
                .accumulate("vehicle No", model.vehicleInfo!!.vehicleNo!!)
            MixPanelHelper.trackEvent(
                "Search",
                "User Clicked On Report",
                eventOnReport
            )
            val bundle = Bundle()
            // True only for "EV" or "ev" exactly. For example, "Ev" or a missing model gives
            // false.
            bundle.putBoolean(
                "fuelType",
                model.vehicleInfo?.modelInfo?.fuelType == "EV" || model.vehicleInfo?.modelInfo?.fuelType == "ev"
            )
            executeIntent(Intent(this, ReportsActivity::class.java), bundle = bundle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        adjustWindow(findViewById(R.id.clMain))
        Commons.track("User Reached Search Screen", "Search")
        setTextOnToolbar("Search", findViewById(R.id.tvToolbarTitle))
        // Throws if no previous title is available, unlike the fallback in onBackPressed.
        val prevScreenTitle = getPreviousActivityTitle()!!
        setTextOnToolbar(prevScreenTitle, findViewById(R.id.tvPreviousActivityTitle))
        // mList is cleared before the refill, so recreating the activity does not duplicate
        // entries.
        mList.clear()

        // Elements of noLocationMap are added directly, while vehiclesMap contributes only its
        // values and ignores its keys.
        if (intent.extras?.getBoolean("showNoLocationVehicles") == true) {
            mViewModel.dataRepository.noLocationMap.forEach { value ->
                mList.add(value)
            }
        } else {
            mViewModel.dataRepository.vehiclesMap.forEach { (_, value) ->
                mList.add(value)
            }
        }
        setVehiclesAdapter(mList)

        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The query is lower-cased for the default locale, as is the reapply after filtering
                // in onBackPressed.
                rvAdapter?.filter?.filter(s.toString().toLowerCase(Locale.getDefault()))
            }
        })

        // Logs the current search text, then opens the filter fragment in flContainer.
        findViewById<ImageView>(R.id.ivSearchFilter).setOnClickListener {
            hideKeyboard()
            val eventOnSearchFilters = JSONObject()
                .accumulate("Search Text", findViewById<EditText>(R.id.etSearch).text.toString())
            MixPanelHelper.trackEvent(
                "Search",
                "User Clicked On Search Filter",
                eventOnSearchFilters
            )
            addFragment(SearchFilterFragment(), true, containerId = R.id.flContainer)
        }

        // Routes through onBackPressed, so the filter pass also runs for the toolbar back button.
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Resets the shared repository selection and filters, so the next search screen starts with a
     * default SearchFilters.
     */
    override fun onDestroy() {
        dataRepository.selectedVehicleId = 0
        dataRepository.selectedVehicleNumber = ""
        dataRepository.isFilterApplied = false
        dataRepository.searchFilters = SearchFilters()
        super.onDestroy()
    }

    /**
     * The analytics event is sent on every click. Opening the vehicle happens only for the normal
     * list and only while online.
     */
    override fun onItemClick(model: GprsModel?) {
        hideKeyboard()
        val eventOnVehicleClick = JSONObject()
            .accumulate("Search Text", findViewById<EditText>(R.id.etSearch).text.toString())
        MixPanelHelper.trackEvent(
            "Search",
            "User Clicked On Vehicle",
            eventOnVehicleClick
        )
        if (intent.extras?.getBoolean("showNoLocationVehicles") == true) return
        if (dataRepository.isOnline)
            onVehicleClick(model)
    }


    /**
     * For a non-empty list, the problem panel is hidden, the container is shown, and a fresh
     * adapter is attached. For an empty list, the container and loader are hidden and the problem
     * panel shows the noData text with its retry button hidden. The loader lookup is null-safe, so
     * a missing loader view is skipped.
     */
    fun setVehiclesAdapter(list: List<GprsModel>) {
        if (list.isNotEmpty()) {
            if (findViewById<ConstraintLayout>(R.id.clProblem).isVisible)
                findViewById<ConstraintLayout>(R.id.clProblem).visibility = View.GONE
            if (findViewById<ConstraintLayout>(R.id.clContainer).isGone)
                findViewById<ConstraintLayout>(R.id.clContainer).visibility = View.VISIBLE
            rvAdapter = SearchAdapter(this, list, this, this)
            findViewById<RecyclerView>(R.id.rvVehicles).adapter = rvAdapter
            rvAdapter?.notifyDataSetChanged()
        } else {
            val noData: String = resources.getString(R.string.noData)
            window.decorView.rootView?.let {
                it.findViewById<ConstraintLayout>(R.id.clContainer).visibility = View.GONE
                it.findViewById<ConstraintLayout>(R.id.clProblem).visibility = View.VISIBLE
                it.findViewById<ConstraintLayout>(R.id.clLoader)?.visibility = View.GONE
                it.findViewById<ConstraintLayout>(R.id.clProblem).findViewById<MaterialButton>(R.id.btRetry).visibility = View.GONE
                it.findViewById<ConstraintLayout>(R.id.clProblem)
                    .findViewById<TextView>(R.id.tvProblem).text = noData
            }
        }
    }
}
