package `in`.mirelin.track.data.models.socket

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One status bucket a vehicle is in (an entry of GprsModel's "bci" list).
 */
data class BucketListModel(
    @SerializedName("bucketid")
    var bucketId: Int? = null
) : Parcelable {
    /**
     * readValue reads back the type tag that writeValue wrote, so a null bucketId survives the
     * round trip.
     */
    constructor(parcel: Parcel) : this(parcel.readValue(Int::class.java.classLoader) as? Int)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(bucketId)
    }

    override fun describeContents(): Int = 0

    /**
     * The companion named CREATOR is the static field Android looks up to rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<BucketListModel> {
        override fun createFromParcel(parcel: Parcel): BucketListModel = BucketListModel(parcel)

        override fun newArray(size: Int): Array<BucketListModel?> = arrayOfNulls(size)
    }
}
