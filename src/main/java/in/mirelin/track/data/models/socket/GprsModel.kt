/*
 * Holds one vehicle's live telemetry record, which Gson decodes from short JSON keys, and lets
 * that record be passed between Android components as a Parcelable. A Parcel stores values by
 * position with no names, so the private Parcel constructor and writeToParcel must visit the
 * fields in exactly the same order. CREATOR ties the two together: it calls that constructor when
 * the framework rebuilds an object. Every field is nullable, so any key missing from the JSON
 * stays null.
 */
package `in`.mirelin.track.data.models.socket

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * vehicleInfo and the bucket items are written as Parcelables, so those types must be Parcelable
 * too.
 */
data class GprsModel(
    @SerializedName("cb")
    var vehicleBattery: Double? = null,
    @SerializedName("cod")
    var canOdometer: Double? = null,
    @SerializedName("cts")
    var canTimestamp: Double? = null,
    @SerializedName("cpts")
    var canProcessTimestamp: Double? = null,
    @SerializedName("db")
    var deviceBattery: Double? = null,
    @SerializedName("fl")
    var fuelLevel: Double? = null,
    @SerializedName("dr")
    var direction: Double? = null,
    @SerializedName("gpts")
    var gprsProcessTime: Double? = null,
    @SerializedName("gts")
    var gprsTime: Double? = null,
    @SerializedName("ig")
    var ignitionStatus: Double? = null,
    @SerializedName("im")
    var mobilizeStatus: Double? = null,
    @SerializedName("lt")
    var latitude: Double? = null,
    @SerializedName("ln")
    var longitude: Double? = null,
    @SerializedName("od")
    var gpsOdometer: Double? = null,
    @SerializedName("odc")
    var gpsOdc: Double? = null,
    @SerializedName("sod")
    var speedOdometer: Double? = null,
    @SerializedName("uts")
    var lastResponseTime: Double? = null,
    @SerializedName("sp")
    var speed: Double? = null,
    @SerializedName("kts")
    var kleTime: Double? = null,
    @SerializedName("vp")
    var vehicleId: Int? = null,
    @SerializedName("mil")
    var checkEngineLight: Double? = null,
    @SerializedName("nc")
    var noCommunication: Int? = null,
    @SerializedName("ta")
    var tampered: Double? = null,
    @SerializedName("dops")
    var doorOpenStatus: Int? = null,
    @SerializedName("pn")
    var panicButton: Int? = null,
    @SerializedName("add")
    var address: String? = null,
    @SerializedName("millist")
    var milList: List<String>? = null,
    @SerializedName("vm")
    var vehicleInfo: VehicleDetailModel? = null,
    @SerializedName("bci")
    var bucket: List<BucketListModel>? = null,
    @SerializedName("bv")
    var batteryVoltage: Double? = null,
    @SerializedName("dte")
    val dte: String? = null
) : Parcelable {

    // Reads the fields back in the order writeToParcel wrote them: the 25 boxed numbers first,
    // then address, milList, vehicleInfo, bucket, batteryVoltage and dte. readValue restores a
    // null that writeValue stored. The as? casts turn a value of an unexpected type into null
    // instead of throwing.
    private constructor(parcel: Parcel) : this(
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readParcelable(VehicleDetailModel::class.java.classLoader),
        ArrayList<BucketListModel>().apply {
            // Fills a freshly created list, so bucket is never null after unparceling.
            parcel.readTypedList(this, BucketListModel.CREATOR)
        },
        parcel.readDouble(),
        parcel.readString()
    )

    // Writes in the same order the private constructor reads. Inserting, removing or reordering a
    // line here without the matching change there shifts every later field onto the wrong value.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(vehicleBattery)
        parcel.writeValue(canOdometer)
        parcel.writeValue(canTimestamp)
        parcel.writeValue(canProcessTimestamp)
        parcel.writeValue(deviceBattery)
        parcel.writeValue(fuelLevel)
        parcel.writeValue(direction)
        parcel.writeValue(gprsProcessTime)
        parcel.writeValue(gprsTime)
        parcel.writeValue(ignitionStatus)
        parcel.writeValue(mobilizeStatus)
        parcel.writeValue(latitude)
        parcel.writeValue(longitude)
        parcel.writeValue(gpsOdometer)
        parcel.writeValue(gpsOdc)
        parcel.writeValue(speedOdometer)
        parcel.writeValue(lastResponseTime)
        parcel.writeValue(speed)
        parcel.writeValue(kleTime)
        // vehicleId, noCommunication, doorOpenStatus and panicButton are Int, and the constructor
        // casts those positions to Int. If one of them trades places with a Double field, its as?
        // cast yields null.
        parcel.writeValue(vehicleId)
        parcel.writeValue(checkEngineLight)
        parcel.writeValue(noCommunication)
        parcel.writeValue(tampered)
        parcel.writeValue(doorOpenStatus)
        parcel.writeValue(panicButton)
        parcel.writeString(address)
        parcel.writeStringList(milList)
        parcel.writeParcelable(vehicleInfo, flags)
        parcel.writeTypedList(bucket)
        // writeDouble cannot hold null, so a null batteryVoltage comes back as 0.0 after a round
        // trip, unlike the boxed fields above.
        parcel.writeDouble(
            batteryVoltage ?: 0.0
        )
        parcel.writeString(dte)
    }

    // Zero means the parcel carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The companion object is named CREATOR, which provides the static CREATOR field that Android
    // looks up to rebuild parcelable objects.
    companion object CREATOR : Parcelable.Creator<GprsModel> {
        override fun createFromParcel(parcel: Parcel): GprsModel {
            return GprsModel(parcel)
        }

        /**
         * Returns an array of nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<GprsModel?> {
            return arrayOfNulls(size)
        }
    }
}
