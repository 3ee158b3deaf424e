package `in`.mirelin.track.data.models.socket

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A trip's sheet: order, photos, trip, times, durations, load, owner and transporter.
 */
@Parcelize
data class BindData(
    val salesOrder: String? = null,

    val driverPhoto: String? = null,

    val truckPhoto: String? = null,

    val tripDetails: TripDetailsModel? = null,

    val time: Time? = null,

    val duration: Duration? = null,

    val loadDetails: LoadDetails? = null,

    val truckOwnerDetails: TruckOwnerDetailsModel? = null,

    val transporterDetails: TransporterDetails? = null
) : Parcelable {

    /**
     * Each nested part is Parcelable too, so the whole sheet can be put in a Bundle.
     */
    @Parcelize
    data class Time(
        val entry: Long? = null,
        val grossWeight: Long? = null,
        val exit: Long? = null,
        val started: Long? = null,
        val completed: Long? = null
    ) : Parcelable

    @Parcelize
    data class Duration(
        val loading: Long? = null,
        val exitGate: Long? = null,
        val insideGate: Long? = null,
        val transit: Long? = null
    ) : Parcelable

    /**
     * Weights are Double, times and durations Long. Any of them may be null when the sheet lacks
     * it.
     */
    @Parcelize
    data class LoadDetails(
        val passingWeight: Double? = null,
        val loadCarrying: Double? = null,
        val tareWeight: Double? = null,
        val grossWeight: Double? = null,
        val unloadedQuantity: Double? = null,
        val material: String? = null
    ) : Parcelable

    /**
     * Only a name and phone number. Both may be null.
     */
    @Parcelize
    data class TransporterDetails(
        val name: String? = null,
        val phoneNumber: String? = null
    ) : Parcelable
}
