/*
 * Maps lowercase JSON keys onto vehicle properties through Gson's SerializedName and also moves
 * the vehicle through a Parcel. The secondary constructor reads fields in the order writeToParcel
 * writes them, including the nested device list and model info.
 */
package `in`.mirelin.track.data.models.socket

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class VehicleDetailModel(
    @SerializedName("chassisno")
    var chassisNo: String? = null,
    @SerializedName("deviceinfo")
    var deviceInfo: List<DeviceInfo>? = null,
    @SerializedName("modelinfo")
    var modelInfo: ModelInfo? = null,
    @SerializedName("odofrom")
    var odoFrom: String? = null,
    @SerializedName("odocalibration")
    var odocalibration: Any? = null,
    @SerializedName("vehicleno")
    var vehicleNo: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        ArrayList<DeviceInfo>().apply {
            parcel.readTypedList(
                this,
                DeviceInfo.CREATOR
            )
        },
        parcel.readParcelable(ModelInfo::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(chassisNo)
        parcel.writeTypedList(deviceInfo)
        parcel.writeParcelable(modelInfo, flags)
        parcel.writeString(odoFrom)
        // odocalibration is typed Any, so only its string form is written; after a round trip it
        // comes back as a String or null.
        parcel.writeString(odocalibration?.toString())
        parcel.writeString(vehicleNo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VehicleDetailModel> {
        override fun createFromParcel(parcel: Parcel): VehicleDetailModel {
            return VehicleDetailModel(parcel)
        }

        override fun newArray(size: Int): Array<VehicleDetailModel?> {
            return arrayOfNulls(size)
        }
    }

}
