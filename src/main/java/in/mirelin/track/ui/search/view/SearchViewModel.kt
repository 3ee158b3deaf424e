/*
 * Applies one checkbox toggle to the repository's shared search filters and returns the list it
 * changed. The position is looked up in the repository list for the given type, so the adapter
 * must have been built from that same list in the same order.
 */
package `in`.mirelin.track.ui.search.view

import `in`.mirelin.track.base.BaseViewModel
import `in`.mirelin.track.ui.search.misc.SearchFilterRecyclerViewTypeEnum

import org.koin.core.KoinComponent

class SearchViewModel : BaseViewModel(), KoinComponent {

    fun changeFiltersAccordingly(type: SearchFilterRecyclerViewTypeEnum, position: Int, isSelected: Boolean): MutableList<String> {
        return when (type) {
            SearchFilterRecyclerViewTypeEnum.SEARCH -> {
                // Only these four labels change anything; any other value at that position leaves
                // searchType as it was, and it is still returned.
                when (dataRepository.searchTypes[position]) { //TODO: hardcoded values
                    "Vehicle no" -> if (isSelected) dataRepository.searchFilters.searchType.add("Vehicle no") else dataRepository.searchFilters.searchType.remove("Vehicle no")
                    "Device id" -> if (isSelected) dataRepository.searchFilters.searchType.add("Device id") else dataRepository.searchFilters.searchType.remove("Device id")
                    "Model name" -> if (isSelected) dataRepository.searchFilters.searchType.add("Model name") else dataRepository.searchFilters.searchType.remove("Model name")
                    "Chassis no" -> if (isSelected) dataRepository.searchFilters.searchType.add("Chassis no") else dataRepository.searchFilters.searchType.remove("Chassis no")
                }
                // The returned list is the same mutable instance the adapter reads when binding.
                dataRepository.searchFilters.searchType
            }
            SearchFilterRecyclerViewTypeEnum.DEVICE -> {
                // Selecting appends deviceTypes[position] and deselecting removes its first
                // occurrence; the fuel and vehicle branches below work the same way on their own
                // lists.
                if(isSelected) dataRepository.searchFilters.deviceType.add(dataRepository.deviceTypes[position]) else dataRepository.searchFilters.deviceType.remove(dataRepository.deviceTypes[position])
                dataRepository.searchFilters.deviceType
            }
            SearchFilterRecyclerViewTypeEnum.FUEL -> {
                if(isSelected) dataRepository.searchFilters.fuelType.add(dataRepository.fuelTypes[position]) else dataRepository.searchFilters.fuelType.remove(dataRepository.fuelTypes[position])
                dataRepository.searchFilters.fuelType
            }
            SearchFilterRecyclerViewTypeEnum.VEHICLE -> {
                if(isSelected) dataRepository.searchFilters.vehicleType.add(dataRepository.vehicleTypes[position]) else dataRepository.searchFilters.vehicleType.remove(dataRepository.vehicleTypes[position])
                dataRepository.searchFilters.vehicleType
            }
        }
    }
}
