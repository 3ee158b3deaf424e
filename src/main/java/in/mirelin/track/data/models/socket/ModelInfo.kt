package `in`.mirelin.track.data.models.socket

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Vehicle model details. fuelTankCapacity comes from "fueltankcapacity", and any field may be
 * missing.
 */
@Parcelize
data class ModelInfo(
    @field:SerializedName("model")
    val model: String? = null,

    @field:SerializedName("fueltype")
    val fuelType: String? = null,

    @field:SerializedName("vehicletype")
    val vehicleType: String? = null,

    @field:SerializedName("fueltankcapacity")
    val fuelTankCapacity: Double? = null
) : Parcelable
