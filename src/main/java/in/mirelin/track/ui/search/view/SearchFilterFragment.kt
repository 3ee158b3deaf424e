/*
 * A filter screen that shows and edits the search filters held in dataRepository.searchFilters
 * across five collapsible sections: search type, speed range, device type, fuel type and vehicle
 * type. onViewCreated runs init, which writes each section header from the stored filters and sets
 * the speed range bar. init then builds the device, fuel and vehicle option lists from the loaded
 * vehicles, caches them in dataRepository, and gives each list a SearchFilterAdapter that calls
 * back into this fragment. A checked or unchecked item goes through onItemClick to
 * mViewModel.changeFiltersAccordingly, and the returned selection becomes the header text. Apply
 * sets isFilterApplied and navigates back; Reset swaps in a fresh SearchFilters and runs init
 * again.
 */
package `in`.mirelin.track.ui.search.view

import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.lib.rangeseekbar.CrystalRangeSeekbar
import `in`.mirelin.track.lib.rangeseekbar.OnRangeSeekbarChangeListener
import `in`.mirelin.track.lib.rangeseekbar.OnRangeSeekbarFinalValueListener
import `in`.mirelin.track.ui.search.adapter.SearchFilterAdapter
import `in`.mirelin.track.ui.search.misc.SearchFilterRecyclerViewTypeEnum
import `in`.mirelin.track.ui.search.misc.SearchFilters

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent

/**
 * Implements SearchFilterAdapter.ItemListener so that all four adapters send their item clicks to
 * onItemClick, tagged with the list they belong to.
 */
class SearchFilterFragment : BaseFragment<SearchActivity>(), KoinComponent,
    SearchFilterAdapter.ItemListener {
    /**
     * Supplied lazily by Koin's viewModel delegate; changeFiltersAccordingly on it updates the
     * selection of each list type.
     */
    val mViewModel: SearchViewModel by viewModel()

    /**
     * All four adapters are assigned in init and created anew on every init call, including the
     * one made by Reset, so they must not be read before onViewCreated has run.
     */
    lateinit var rvSearchOptionAdapter: SearchFilterAdapter
    lateinit var rvDeviceTypeAdapter: SearchFilterAdapter
    lateinit var rvFuelTypeAdapter: SearchFilterAdapter
    lateinit var rvVehicleTypeAdapter: SearchFilterAdapter
    /**
     * Sets the toolbar title to "Filter" and the back label to SearchActivity's title; both steps
     * are skipped when mActivity is null.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mActivity?.apply {
            setTextOnToolbar(
                "Filter",
                findViewById<TextView>(R.id.tvToolbarTitle)
            )
        }
        mActivity?.apply {
            setTextOnToolbar(
                getThisActivityTitle(SearchActivity::class.java.simpleName),
                findViewById<TextView>(R.id.tvPreviousActivityTitle)
            )
        }
        return inflater.inflate(R.layout.fragment_search_filter, container, false)
    }

    /**
     * Uses requireView throughout, so it works only after onCreateView has returned a view;
     * onViewCreated and the Reset button are its two callers.
     */
    fun init() {
        // Only on API 21 exactly, each section container's background gets a white LIGHTEN colour
        // filter; other API levels keep the background as inflated.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<ConstraintLayout>(R.id.clSearchOptionContainer)
                .background.setColorFilter(
                    ContextCompat.getColor(requireContext(), R.color.white),
                    PorterDuff.Mode.LIGHTEN
                )
            requireView().findViewById<ConstraintLayout>(R.id.clSpeedContainer)
                .background.setColorFilter(
                    ContextCompat.getColor(requireContext(), R.color.white),
                    PorterDuff.Mode.LIGHTEN
                )
            requireView().findViewById<ConstraintLayout>(R.id.clDeviceTypeContainer)
                .background.setColorFilter(
                    ContextCompat.getColor(requireContext(), R.color.white),
                    PorterDuff.Mode.LIGHTEN
                )
            requireView().findViewById<ConstraintLayout>(R.id.clFuelTypeContainer)
                .background.setColorFilter(
                    ContextCompat.getColor(requireContext(), R.color.white),
                    PorterDuff.Mode.LIGHTEN
                )
            requireView().findViewById<ConstraintLayout>(R.id.clVehicleTypeContainer)
                .background.setColorFilter(
                    ContextCompat.getColor(requireContext(), R.color.white),
                    PorterDuff.Mode.LIGHTEN
                )
        }
        // The selected search types are joined with commas, e.g. ["a","b"] becomes "a,b"; an empty
        // selection joins to "" and shows "Selection none".
        var selectedSearchOptionsText =
            dataRepository.searchFilters.searchType.joinToString(",")
        requireView().findViewById<TextView>(R.id.tvSearchType)
            .apply {
                text =
                    if (selectedSearchOptionsText.isNotEmpty()) selectedSearchOptionsText else "Selection none"
            }

        // for speed
        var selectedSpeedText =
            dataRepository.searchFilters.speedMin.toString() + ", " + dataRepository.searchFilters.speedMax.toString()
        // speedMax == -1 is read as "no speed chosen" and shows "Select speed"; otherwise the
        // header reads "min, max", e.g. "20, 80", the same format the final-value listener writes.
        requireView().findViewById<TextView>(R.id.tvSpeed)
            .apply {
                text =
                    if (dataRepository.searchFilters.speedMax == -1) "Select speed" else selectedSpeedText
            }
        // The bar and its two labels are set only when a speed is stored; with speedMax at -1 they
        // keep whatever values they currently show.
        if (dataRepository.searchFilters.speedMax != -1) {
            requireView().findViewById<TextView>(R.id.tvSpeedSelectedMaxValue).apply {
                text = dataRepository.searchFilters.speedMax.toString()
            }
            // Both the start value and the absolute start value are set to the stored speed. For
            // a stored 20..80, the bar opens with its thumbs at 20 and 80.
            requireView().findViewById<CrystalRangeSeekbar>(R.id.crsSpeed).apply {
                minStartValue = dataRepository.searchFilters.speedMin.toFloat()
                absoluteMinStartValue = dataRepository.searchFilters.speedMin.toFloat()
            }
            requireView().findViewById<CrystalRangeSeekbar>(R.id.crsSpeed).apply {
                maxStartValue = dataRepository.searchFilters.speedMax.toFloat()
                absoluteMaxStartValue = dataRepository.searchFilters.speedMax.toFloat()
                // apply() is called on the bar only after all four start values have been
                // assigned.
                apply()
            }
            requireView().findViewById<TextView>(R.id.tvSpeedSelectedMinValue).apply {
                text = dataRepository.searchFilters.speedMin.toString()
            }
        }

        // for speed end
        // for device type
        var selectedDevicesText =
            dataRepository.searchFilters.deviceType.joinToString(",")
        requireView().findViewById<TextView>(R.id.tvDeviceType)
            .apply {
                text =
                    if (selectedDevicesText.isNotEmpty()) selectedDevicesText else "Select devices"
            }
        // for device type ends
        // for fuel type
        var selectedFuelTypeText =
            dataRepository.searchFilters.fuelType.map {
                // Fuel codes are mapped without regard to case and unknown codes pass through as
                // they are, e.g. ["p","EV","x"] shows "Petrol,Electric Vehicle,x"; onItemClick
                // uses the same mapping and both must be kept in step.
                when (it.toLowerCase()) {
                    "p" -> "Petrol"
                    "d" -> "Diesel"
                    "ev" -> "Electric Vehicle"
                    else -> it
                }
            }.joinToString(",")

        requireView().findViewById<TextView>(R.id.tvFuelType)
            .apply {
                text = if (selectedFuelTypeText.isNotEmpty()) selectedFuelTypeText else "Select fuel type"
            }

        // for fuel type end
        // for vehicle type
        var selectedVehicleTypeText =
            dataRepository.searchFilters.vehicleType.joinToString(",")

        requireView().findViewById<TextView>(R.id.tvVehicleType)
            .apply {
                text = if (selectedVehicleTypeText.isNotEmpty()) selectedVehicleTypeText else "Select vehicle type"
            }

        // for vehicle type end


        rvSearchOptionAdapter = SearchFilterAdapter(
            requireContext(),
            mViewModel.dataRepository.searchTypes,
            SearchFilterRecyclerViewTypeEnum.SEARCH,
            this
        )
        // This adapter shows the repository's searchTypes, and its SEARCH tag makes onItemClick
        // update tvSearchType.
        requireView().findViewById<RecyclerView>(R.id.rvSearchOption)
            .apply {
                adapter = rvSearchOptionAdapter
            }
        rvSearchOptionAdapter.notifyDataSetChanged()
        // collect the distinct device types of the loaded vehicles once
        if (mViewModel.dataRepository.deviceTypes.isEmpty()) {
            // Device types are taken from every deviceInfo entry of every vehicle, so one vehicle
            // can add several; null devicetype values are dropped.
            val deviceTypes = ArrayList<String>()
            for (model in mViewModel.dataRepository.vehiclesMap.values) {
                model.vehicleInfo?.deviceInfo?.let { deviceInfo ->
                    deviceTypes.addAll(deviceInfo.map { it.devicetype }.filterNotNull())
                }
            }
            // toSet keeps the first-seen order while removing duplicates, and blank strings are
            // then removed, e.g. ["a","","a","b"] becomes ["a","b"]; when the result is empty the
            // list is built again on the next init.
            mViewModel.dataRepository.deviceTypes =
                deviceTypes.toSet().toList().filter { it != "" }.toMutableList()
        }
        rvDeviceTypeAdapter = SearchFilterAdapter(
            requireContext(),
            mViewModel.dataRepository.deviceTypes,
            SearchFilterRecyclerViewTypeEnum.DEVICE,
            this
        )
        requireView().findViewById<RecyclerView>(R.id.rvDevices)
            .apply {
                adapter = rvDeviceTypeAdapter
            }
        rvDeviceTypeAdapter.notifyDataSetChanged()
        // collect the distinct fuel types of the loaded vehicles once
        if (mViewModel.dataRepository.fuelTypes.isEmpty()) {
            val fuelTypes = ArrayList<String>()
            for (model in mViewModel.dataRepository.vehiclesMap.values) {
                // Each vehicle adds at most one fuel type; vehicles with a null vehicleInfo,
                // modelInfo or fuelType add nothing.
                model.vehicleInfo?.modelInfo?.fuelType?.let { fuelTypes.add(it) }
            }
            // Deduplicated and stripped of blanks the same way as the device types, so the adapter
            // never shows an empty option.
            mViewModel.dataRepository.fuelTypes =
                fuelTypes.toSet().toList().filter { it != "" }.toMutableList()
        }
        rvFuelTypeAdapter = SearchFilterAdapter(
            requireContext(),
            mViewModel.dataRepository.fuelTypes,
            SearchFilterRecyclerViewTypeEnum.FUEL,
            this
        )
        requireView().findViewById<RecyclerView>(R.id.rvFuelType)
            .apply {
                adapter = rvFuelTypeAdapter
            }
        rvFuelTypeAdapter.notifyDataSetChanged()
        // collect the distinct vehicle types of the loaded vehicles once
        if (mViewModel.dataRepository.vehicleTypes.isEmpty()) {
            val vehicleTypes = ArrayList<String>()
            for (model in mViewModel.dataRepository.vehiclesMap.values) {
                // Each vehicle adds at most one vehicle type, skipping nulls at any level.
                model.vehicleInfo?.modelInfo?.vehicleType?.let { vehicleTypes.add(it) }
            }
            // The same dedupe and blank removal as the other lists; the cached list is reused on
            // later init calls, including after Reset.
            mViewModel.dataRepository.vehicleTypes =
                vehicleTypes.toSet().toList().filter { it != "" }.toMutableList()
        }
        rvVehicleTypeAdapter = SearchFilterAdapter(
            requireContext(),
            mViewModel.dataRepository.vehicleTypes,
            SearchFilterRecyclerViewTypeEnum.VEHICLE,
            this
        )
        requireView().findViewById<RecyclerView>(R.id.rvVehicleType)
            .apply {
                adapter = rvVehicleTypeAdapter
            }
        rvVehicleTypeAdapter.notifyDataSetChanged()
    }

    /**
     * init has to run before the listeners below are attached; the listeners look up their views
     * through requireView each time they fire.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()

        // Each header click opens its own section and closes all the others through
        // toggleContainerVisibility.
        requireView().findViewById<TextView>(R.id.tvSearchType).setOnClickListener {
            toggleContainerVisibility(
                requireView().findViewById(R.id.clSearchTypeHiddenContainer),
                requireView().findViewById<TextView>(R.id.tvSearchType)
            )
        }
        requireView().findViewById<TextView>(R.id.tvSpeed).setOnClickListener {
            toggleContainerVisibility(
                requireView().findViewById(R.id.clSpeedHiddenContainer),
                requireView().findViewById<TextView>(R.id.tvSpeed)
            )
        }
        requireView().findViewById<TextView>(R.id.tvDeviceType).setOnClickListener {
            toggleContainerVisibility(
                requireView().findViewById(R.id.clDeviceTypeHiddenContainer),
                requireView().findViewById<TextView>(R.id.tvDeviceType)
            )
        }
        requireView().findViewById<TextView>(R.id.tvFuelType).setOnClickListener {
            toggleContainerVisibility(
                requireView().findViewById(R.id.clFuelTypeHiddenContainer),
                requireView().findViewById<TextView>(R.id.tvFuelType)
            )
        }
        requireView().findViewById<TextView>(R.id.tvVehicleType).setOnClickListener {
            toggleContainerVisibility(
                requireView().findViewById(R.id.clVehicleTypeHiddenContainer),
                requireView().findViewById<TextView>(R.id.tvVehicleType)
            )
        }

        // While a thumb is dragged only the two labels change; the stored filters stay as they are
        // until the final-value callback fires.
        requireView().findViewById<CrystalRangeSeekbar>(R.id.crsSpeed)
            .setOnRangeSeekbarChangeListener(object : OnRangeSeekbarChangeListener {
                override fun valueChanged(minValue: Number?, maxValue: Number?) {
                    requireView().findViewById<TextView>(R.id.tvSpeedSelectedMinValue).apply {
                        text = "${minValue.toString()}"
                    }
                    requireView().findViewById<TextView>(R.id.tvSpeedSelectedMaxValue).apply {
                        text = "${maxValue.toString()}"
                    }
                }
            })
        // On release the values are stored as Ints with the fraction dropped, e.g. 45.7 becomes
        // 45, and the header is rewritten as "min, max".
        requireView().findViewById<CrystalRangeSeekbar>(R.id.crsSpeed)
            .setOnRangeSeekbarFinalValueListener(object : OnRangeSeekbarFinalValueListener {
                override fun finalValue(minValue: Number?, maxValue: Number?) {
                    requireView().findViewById<TextView>(R.id.tvSpeedSelectedMinValue).apply {
                        text = minValue.toString()
                    }
                    requireView().findViewById<TextView>(R.id.tvSpeedSelectedMaxValue).apply {
                        text = maxValue.toString()
                    }
                    dataRepository.searchFilters.speedMin = minValue?.toInt()!!
                    dataRepository.searchFilters.speedMax = maxValue?.toInt()!!
                    requireView().findViewById<TextView>(R.id.tvSpeed)
                        .apply {
                            text =
                                "" + dataRepository.searchFilters.speedMin + ", " + dataRepository.searchFilters.speedMax
                        }
                }
            })


        // The flag is set before navigating back; if mActivity is not a SearchActivity the flag is
        // still set but no navigation happens.
        requireView().findViewById<MaterialButton>(R.id.btApply).setOnClickListener {
            dataRepository.isFilterApplied = true
            (mActivity as? SearchActivity)?.onBackPressed()
        }
        // The bar's start values are set to 0..0 before init runs, because init only moves the bar
        // when the fresh filters hold a speedMax other than -1.
        requireView().findViewById<MaterialButton>(R.id.btReset).setOnClickListener {
            dataRepository.searchFilters = SearchFilters()
            requireView().findViewById<CrystalRangeSeekbar>(R.id.crsSpeed).apply {
                minStartValue = 0f
                absoluteMinStartValue = 0f
            }
            requireView().findViewById<CrystalRangeSeekbar>(R.id.crsSpeed).apply {
                maxStartValue = 0f
                absoluteMaxStartValue = 0f
                apply()
            }
            // init rewrites the headers from the fresh filters and rebuilds all four adapters; the
            // cached option lists in dataRepository are not cleared, so they are reused.
            init()
        }
    }

    /**
     * Closes every section other than view and sets its header arrow to down, then flips view
     * itself. For example, with speed open, a click on the fuel header hides speed and shows fuel
     * with an up arrow; a second click on fuel hides it again.
     */
    private fun toggleContainerVisibility(
        view: View,
        header: TextView
    ) {
        // Each section is matched by view identity against the container found by its ID, so the
        // caller must pass one of the five hidden containers for it to be left out of the closing.
        if (view != requireView().findViewById<ConstraintLayout>(R.id.clSearchTypeHiddenContainer)) {
            requireView().findViewById<ConstraintLayout>(R.id.clSearchTypeHiddenContainer)
                .visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvSearchType)
                .setCompoundDrawablesWithIntrinsicBounds(
                    getExactDrawable(requireView().findViewById<TextView>(R.id.tvSearchType)),
                    0,
                    R.drawable.ic_down_arrow,
                    0
                )
        }
        if (view != requireView().findViewById<ConstraintLayout>(R.id.clSpeedHiddenContainer)) {
            requireView().findViewById<ConstraintLayout>(R.id.clSpeedHiddenContainer).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tvSpeed)
                .setCompoundDrawablesWithIntrinsicBounds(
                    getExactDrawable(requireView().findViewById<TextView>(R.id.tvSpeed)),
                    0,
                    R.drawable.ic_down_arrow,
                    0
                )
        }
        if (view != requireView().findViewById<ConstraintLayout>(R.id.clDeviceTypeHiddenContainer)) {
            requireView().findViewById<ConstraintLayout>(R.id.clDeviceTypeHiddenContainer)
                .visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvDeviceType)
                .setCompoundDrawablesWithIntrinsicBounds(
                    getExactDrawable(requireView().findViewById<TextView>(R.id.tvDeviceType)),
                    0,
                    R.drawable.ic_down_arrow,
                    0
                )
        }
        if (view != requireView().findViewById<ConstraintLayout>(R.id.clFuelTypeHiddenContainer)) {
            requireView().findViewById<ConstraintLayout>(R.id.clFuelTypeHiddenContainer).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tvFuelType)
                .setCompoundDrawablesWithIntrinsicBounds(
                    getExactDrawable(requireView().findViewById<TextView>(R.id.tvFuelType)),
                    0,
                    R.drawable.ic_down_arrow,
                    0
                )
        }
        if (view != requireView().findViewById<ConstraintLayout>(R.id.clVehicleTypeHiddenContainer)) {
            requireView().findViewById<ConstraintLayout>(R.id.clVehicleTypeHiddenContainer).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tvVehicleType)
                .setCompoundDrawablesWithIntrinsicBounds(
                    getExactDrawable(requireView().findViewById<TextView>(R.id.tvVehicleType)),
                    0,
                    R.drawable.ic_down_arrow,
                    0
                )
        }
        // Any state other than GONE, INVISIBLE included, becomes GONE; only GONE becomes VISIBLE.
        if (view.visibility != View.GONE) view.visibility =
            View.GONE else view.visibility = View.VISIBLE
        // The arrow follows the visibility just set: an up arrow for an open section and a down
        // arrow otherwise.
        if (view.visibility != View.VISIBLE)
            header.setCompoundDrawablesWithIntrinsicBounds(
                getExactDrawable(header),
                0,
                R.drawable.ic_down_arrow,
                0
            ) else
            header.setCompoundDrawablesWithIntrinsicBounds(
                getExactDrawable(header),
                0,
                R.drawable.ic_up_arrow,
                0
            )
    }

    /**
     * setCompoundDrawablesWithIntrinsicBounds replaces all four drawables, so this returns the
     * left icon of the given header so that it is kept whenever the right arrow changes; headers
     * are matched by identity, and any other view gets ic_calendar_container.
     */
    fun getExactDrawable(header: View): Int {
        return when {
            header == requireView().findViewById<TextView>(R.id.tvSearchType) -> R.drawable.ic_search_filter_search_type
            header == requireView().findViewById<TextView>(R.id.tvSpeed) -> R.drawable.ic_search_filter_speed
            header == requireView().findViewById<TextView>(R.id.tvDeviceType) -> R.drawable.ic_search_filter_device_type
            header == requireView().findViewById<TextView>(R.id.tvFuelType) -> R.drawable.ic_search_filter_fuel_type
            header == requireView().findViewById<TextView>(R.id.tvVehicleType) -> R.drawable.ic_search_filter_vehicle_type
            else -> R.drawable.ic_calendar_container
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Adapters call this with their list tag, the item position and the new checked state;
     * changeFiltersAccordingly returns the updated selection for that list, and it is written into
     * the header.
     */
    override fun onItemClick(
        searchFilterRecyclerViewTypeEnum: SearchFilterRecyclerViewTypeEnum,
        position: Int,
        isChecked: Boolean
    ) {
        // Each branch falls back to the same placeholder that init shows, so an emptied selection
        // reads the same after a click as it does on open.
        when (searchFilterRecyclerViewTypeEnum) {
            SearchFilterRecyclerViewTypeEnum.SEARCH -> {
                requireView().findViewById<TextView>(R.id.tvSearchType)
                    .apply {
                        text =
                            mViewModel.changeFiltersAccordingly(
                                searchFilterRecyclerViewTypeEnum,
                                position,
                                isChecked
                            ).joinToString(",")
                                .ifEmpty { "Selection none" }
                    }
            }
            SearchFilterRecyclerViewTypeEnum.DEVICE -> {
                requireView().findViewById<TextView>(R.id.tvDeviceType)
                    .apply {
                        text =
                            mViewModel.changeFiltersAccordingly(
                                searchFilterRecyclerViewTypeEnum,
                                position,
                                isChecked
                            ).joinToString(",")
                                .ifEmpty { "Select devices" }
                    }
            }
            SearchFilterRecyclerViewTypeEnum.FUEL -> {
                requireView().findViewById<TextView>(R.id.tvFuelType)
                    .apply {
                        text =
                            (mViewModel.changeFiltersAccordingly(
                                searchFilterRecyclerViewTypeEnum,
                                position,
                                isChecked
                            ).map {
                                // The same case-insensitive mapping as in init, e.g. a returned
                                // ["D"] shows "Diesel".
                                when (it.toLowerCase()) {
                                    "p" -> "Petrol"
                                    "d" -> "Diesel"
                                    "ev" -> "Electric Vehicle"
                                    else -> it
                                }
                            }.joinToString(",").ifEmpty { "Select fuel type" })
                    }
            }
            SearchFilterRecyclerViewTypeEnum.VEHICLE -> {
                requireView().findViewById<TextView>(R.id.tvVehicleType)
                    .apply {
                        text =
                            mViewModel.changeFiltersAccordingly(
                                searchFilterRecyclerViewTypeEnum,
                                position,
                                isChecked
                            ).joinToString(",")
                                .ifEmpty { "Select vehicle type" }
                    }
            }
        }

    }
}
