/*
 * Holds one tracked point with position, time, speed, an alarmtype string, an address and the carb
 * and devb values, and carries it across Android Parcels. writeToParcel and the Parcel constructor
 * must handle the eight fields in the same order, while CREATOR is how Android rebuilds an
 * instance. equals and hashCode both cover all eight fields, so equal items hash the same.
 */
package `in`.mirelin.track.data.models.reports.getoverview

import android.os.Parcel
import android.os.Parcelable

class StandardItem : Parcelable {


    /**
     * Every field is immutable and nullable, and the no-argument constructor sets them all to
     * null.
     */
    val carb: Double?

    val alarmtype: String?

    val devb: Double?

    val lng: Double?

    val time: Long?

    val lat: Double?

    val speed: Double?

    val address: String?

    constructor() {
        carb = null
        alarmtype = null
        devb = null
        lng = null
        time = null
        lat = null
        speed = null
        address = null
    }

    // Values that are missing or of another type are read back as null
    constructor(parcel: Parcel) {
        carb = parcel.readValue(Double::class.java.classLoader) as? Double
        alarmtype = parcel.readString()
        devb = parcel.readValue(Double::class.java.classLoader) as? Double
        lng = parcel.readValue(Double::class.java.classLoader) as? Double
        time = parcel.readValue(Long::class.java.classLoader) as? Long
        lat = parcel.readValue(Double::class.java.classLoader) as? Double
        speed = parcel.readValue(Double::class.java.classLoader) as? Double
        address = parcel.readString()
    }

    /**
     * String and number writes alternate here, with alarmtype second and address last. Reordering
     * one line without the same change in the Parcel constructor shifts every later read onto the
     * wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeValue(carb)
        parcel.writeString(alarmtype)
        parcel.writeValue(devb)
        parcel.writeValue(lng)
        parcel.writeValue(time)
        parcel.writeValue(lat)
        parcel.writeValue(speed)
        parcel.writeString(address)

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion's name produces the static CREATOR field that Parcelable needs, and newArray
     * gives an array whose entries all start null.
     */
    companion object CREATOR : Parcelable.Creator<StandardItem> {
        override fun createFromParcel(parcel: Parcel): StandardItem {
            return StandardItem(parcel)
        }

        override fun newArray(size: Int): Array<StandardItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is StandardItem) return false

        if (carb != other.carb) return false
        if (alarmtype != other.alarmtype) return false
        if (devb != other.devb) return false
        if (lng != other.lng) return false
        if (time != other.time) return false
        if (lat != other.lat) return false
        if (speed != other.speed) return false
        if (address != other.address) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields add 0. If only time is set, to 10, the result after the time step is 10, and
        // the three later null fields multiply it by 31 each time, giving 297910.
        var result = carb?.hashCode() ?: 0
        result = 31 * result + (alarmtype?.hashCode() ?: 0)
        result = 31 * result + (devb?.hashCode() ?: 0)
        result = 31 * result + (lng?.hashCode() ?: 0)
        result = 31 * result + (time?.hashCode() ?: 0)
        result = 31 * result + (lat?.hashCode() ?: 0)
        result = 31 * result + (speed?.hashCode() ?: 0)
        result = 31 * result + (address?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "StandardItem(carb=$carb, alarmtype=$alarmtype, devb=$devb, lng=$lng, time=$time, lat=$lat, speed=$speed, address=$address)"
    }


}
