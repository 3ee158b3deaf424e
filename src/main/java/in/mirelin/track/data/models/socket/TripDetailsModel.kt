/*
 * Packs one trip's customer, truck, driver and pickup and drop details into a Parcel and rebuilds
 * them. writeToParcel and CREATOR.createFromParcel must handle the nine fields in the same order.
 */
package `in`.mirelin.track.data.models.socket

import android.os.Parcel
import android.os.Parcelable

data class TripDetailsModel(
    val customerName:String? = null,
    val referenceParty:String? = null,
    val truckLicenseNumber:String? = null,
    val truckNumberOfWheels:Int? = null,
    val LRNumber:String? = null,
    val driverName:String? = null,
    val driverPhoneNumber:String? = null,
    val pickupLocation:LocationModel? = null,
    val dropLocation:LocationModel? = null
):Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(customerName)
        parcel.writeString(referenceParty)
        parcel.writeString(truckLicenseNumber)
        // writeValue tags the value with its type, so a null wheel count survives the round trip,
        // which writeInt could not do.
        parcel.writeValue(truckNumberOfWheels)
        parcel.writeString(LRNumber)
        parcel.writeString(driverName)
        parcel.writeString(driverPhoneNumber)
        // Nested locations use their own parcel code and are read back in the same
        // pickup-then-drop order.
        parcel.writeParcelable(pickupLocation, flags)
        parcel.writeParcelable(dropLocation, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TripDetailsModel> {
        override fun createFromParcel(parcel: Parcel): TripDetailsModel {
            // Arguments are positional and must follow the write order exactly; swapping two
            // readString calls would silently swap, say, driverName and driverPhoneNumber.
            return TripDetailsModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readParcelable(LocationModel::class.java.classLoader),
                parcel.readParcelable(LocationModel::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<TripDetailsModel?> {
            return arrayOfNulls(size)
        }
    }
}
