/*
 * Holds a truck owner's name, phone number and address and converts them to and from a Parcel. The
 * Parcel constructor reads the three strings in the order writeToParcel writes them.
 */
package `in`.mirelin.track.data.models.socket

import android.os.Parcel
import android.os.Parcelable

data class TruckOwnerDetailsModel(
    val name:String? = null,
    val phoneNumber:String? = null,
    val address:String? = null
):Parcelable {
    /**
     * Reads name, phone number, then address; each may be null, since writeString accepts null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(phoneNumber)
        parcel.writeString(address)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TruckOwnerDetailsModel> {
        override fun createFromParcel(parcel: Parcel): TruckOwnerDetailsModel {
            return TruckOwnerDetailsModel(parcel)
        }

        override fun newArray(size: Int): Array<TruckOwnerDetailsModel?> {
            return arrayOfNulls(size)
        }
    }


}
