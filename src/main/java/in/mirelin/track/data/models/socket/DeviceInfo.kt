package `in`.mirelin.track.data.models.socket

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A device fitted to a vehicle; bindTag tells what it does ("TRACKER", "LOCK_UNLOCK").
 */
data class DeviceInfo(
    @SerializedName("bindtag")
    var bindTag: String? = null,
    @SerializedName("deviceno")
    var deviceNo: String? = null,
    @SerializedName("devicetype")
    var devicetype: String? = null
) : Parcelable {
    /**
     * Reads the strings in the order writeToParcel writes them: bindTag, deviceNo, devicetype.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString())

    /**
     * Any field may be null; writeString and readString carry nulls through unchanged.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bindTag)
        parcel.writeString(deviceNo)
        parcel.writeString(devicetype)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DeviceInfo> {
        override fun createFromParcel(parcel: Parcel): DeviceInfo = DeviceInfo(parcel)

        override fun newArray(size: Int): Array<DeviceInfo?> = arrayOfNulls(size)
    }
}
