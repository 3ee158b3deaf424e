package `in`.mirelin.track.data.models.socket

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Address parts of a place. Each may be null when not known.
 */
@Parcelize
data class LocationModel(
    val administrativeAreaLevel1: String? = null,

    val administrativeAreaLevel2: String? = null,

    val locality: String? = null,

    val place: String? = null,

    val country: String? = null,

    val postalCode: String? = null
) : Parcelable
