/*
 * Shows one trip record in a fragment hosted by LiveScreenActivity. onCreateView sets the host's
 * toolbar title and inflates the layout. onViewCreated then reads a BindData parcelable from the
 * arguments under the key "bindData" and writes its fields into TextViews and ImageViews. A null
 * value shows "NA", and so does a zero timestamp or duration. Pickup and drop locations are joined
 * into comma-separated text, and photos are loaded as circles through Glide. Formatting each
 * timestamp replaces the shared Commons.sdf formatter, and the arguments must hold the record by
 * the time the view is created.
 */
package `in`.mirelin.track.ui.binddata

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.data.models.socket.BindData
import `in`.mirelin.track.ui.livescreen.view.LiveScreenActivity
import `in`.mirelin.track.utils.Commons

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The type argument binds this fragment to LiveScreenActivity as its host. The class declares no
 * fields of its own; all state comes from its arguments and from BaseFragment.
 */
class BindDataFragment : BaseFragment<LiveScreenActivity>() {

    /**
     * Sets the title before inflating. The title is looked up by the simple class name of
     * LiveScreenActivity and written into the host's tvPreviousActivityTitle view. If mActivity is
     * null, this step is skipped. If the lookup returns null or the view is missing, the !! throws
     * a NullPointerException. The layout is inflated with attachToRoot set to false because the
     * fragment manager attaches the returned view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mActivity?.apply {
            val thisActivityTitle = getThisActivityTitle(LiveScreenActivity::class.java.simpleName)
            setTextOnToolbar(thisActivityTitle!!, findViewById<TextView>(R.id.tvPreviousActivityTitle)!!)
        }
        return inflater.inflate(R.layout.fragment_bind_data, container, false)
    }

    /**
     * Only defers to the superclass. This class keeps no view references in fields, so it has
     * nothing of its own to release.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Fills every view in one pass. Each view is fetched again through requireView().findViewById,
     * which works here because the view has just been created. The lint suppression covers the
     * SimpleDateFormat constructions further down.
     */
    @SuppressLint("SimpleDateFormat")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.apply {
            // If the arguments or the "bindData" entry are missing, nothing below runs and every
            // view keeps what the layout gives it. A parcelable of another type under that key
            // makes the cast throw ClassCastException.
            val bindDataResponse = getParcelable("bindData") as BindData?
            bindDataResponse?.apply {
                // A sales order of 4521 shows as #4521, and null shows NA. The ?: run branch fires
                // only for null: the let block ends in an assignment, so it returns Unit and never
                // null. The same reasoning holds for every let/run pair below.
                this.salesOrder?.let {
                    requireView().findViewById<TextView>(R.id.tvSalesOrder).text = "#$it"
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvSalesOrder).text = "NA"
                }
                // Photos have no NA branch, so a null URL leaves the ImageView as the layout set
                // it. Otherwise Glide shows ic_placeholder while loading and again on failure,
                // then crops the result to a circle. mActivity!! throws if the host reference is
                // null at this point.
                this.driverPhoto?.let {
                    Glide.with(mActivity!!)
                        .load(it)
                        .placeholder(R.drawable.ic_placeholder)
                        .error(R.drawable.ic_placeholder)
                        .apply(RequestOptions.circleCropTransform()).into(requireView().findViewById<ImageView>(R.id.ivDriver))
                }
                // Follows the same loading rules as the driver photo, but targets ivVehicle.
                this.truckPhoto?.let {
                    Glide.with(mActivity!!)
                        .load(it)
                        .placeholder(R.drawable.ic_placeholder)
                        .error(R.drawable.ic_placeholder)
                        .apply(RequestOptions.circleCropTransform()).into(requireView().findViewById<ImageView>(R.id.ivVehicle))
                }
                // The trip text fields share one rule: a null tripDetails and a null field both
                // give NA. An empty string is shown as it is, not replaced.
                this.tripDetails?.customerName?.let {
                    requireView().findViewById<TextView>(R.id.tvCustomerName).text = it
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvCustomerName).text = "NA"
                }
                this.tripDetails?.referenceParty?.let {
                    requireView().findViewById<TextView>(R.id.tvReferenceParty).text = it
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvReferenceParty).text = "NA"
                }
                this.tripDetails?.truckLicenseNumber?.let {
                    requireView().findViewById<TextView>(R.id.tvTrackLicenseNumber).text = it
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvTrackLicenseNumber).text = "NA"
                }
                // The wheel count goes through toInt before it becomes text, so the view shows an
                // integer form of the value.
                this.tripDetails?.truckNumberOfWheels?.let {
                    requireView().findViewById<TextView>(R.id.tvNumberOfWheels).text = it.toInt().toString()
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvNumberOfWheels).text = "NA"
                }
                this.tripDetails?.LRNumber?.let {
                    requireView().findViewById<TextView>(R.id.tvLRNumber).text = it
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvLRNumber).text = "NA"
                }
                this.tripDetails?.driverName?.let {
                    requireView().findViewById<TextView>(R.id.tvDriverName).text = it
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvDriverName).text = "NA"
                }
                this.tripDetails?.driverPhoneNumber?.let {
                    requireView().findViewById<TextView>(R.id.tvPhoneNumber).text = it
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvPhoneNumber).text = "NA"
                }
                // apply returns the location itself, which is never null, so the NA branch runs
                // only when tripDetails or pickupLocation is null. The parts are joined in this
                // order: area level 1, area level 2, locality, place, country, postal code. For
                // example, level 1 "A" and locality "L" with no postal code build "A, L, ", which
                // becomes "A, L". Adding postal code "P" gives "A, L, P".
                this.tripDetails?.pickupLocation?.apply {
                    val builder = StringBuilder()
                    val administrativeAreaLevel1 =
                        this.administrativeAreaLevel1
                    val administrativeAreaLevel2 =
                        this.administrativeAreaLevel2
                    val place = this.place
                    val postalCode = this.postalCode
                    val country = this.country
                    val locality = this.locality

                    // Every part except the postal code adds ", " after itself; with no postal
                    // code the last ", " is dropped. If all parts are null the view gets an empty
                    // string, not "NA".
                    administrativeAreaLevel1?.let {
                        // The captured local is appended, not the let argument; both hold the same
                        // non-null value here. The same holds for each part below.
                        builder.append(administrativeAreaLevel1)
                        builder.append(", ")
                    }
                    administrativeAreaLevel2?.let {
                        builder.append(administrativeAreaLevel2)
                        builder.append(", ")
                    }
                    locality?.let {
                        builder.append(locality)
                        builder.append(", ")
                    }
                    place?.let {
                        builder.append(place)
                        builder.append(", ")
                    }
                    country?.let {
                        builder.append(country)
                        builder.append(", ")
                    }
                    postalCode?.let {
                        builder.append(postalCode)
                    }
                    // removeSuffix strips only one trailing ", ", and only when it is present.
                    // When a postal code ends the text, nothing is removed.
                    requireView().findViewById<TextView>(R.id.tvPickUpLocation).text = builder.toString().removeSuffix(", ")
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvPickUpLocation).text = "NA"
                }
                // Builds the drop address with the same part order and separators as the pickup
                // address. A location whose parts are all null gives an empty string, and a null
                // location gives NA.
                this.tripDetails?.dropLocation?.apply {
                    val builder = StringBuilder()
                    val administrativeAreaLevel1 =
                        this.administrativeAreaLevel1
                    val administrativeAreaLevel2 =
                        this.administrativeAreaLevel2
                    val place = this.place
                    val postalCode = this.postalCode
                    val country = this.country
                    val locality = this.locality

                    administrativeAreaLevel1?.let {
                        builder.append(administrativeAreaLevel1)
                        builder.append(", ")
                    }
                    administrativeAreaLevel2?.let {
                        builder.append(administrativeAreaLevel2)
                        builder.append(", ")
                    }
                    locality?.let {
                        builder.append(locality)
                        builder.append(", ")
                    }
                    place?.let {
                        builder.append(place)
                        builder.append(", ")
                    }
                    country?.let {
                        builder.append(country)
                        builder.append(", ")
                    }
                    postalCode?.let {
                        builder.append(postalCode)
                    }
                    requireView().findViewById<TextView>(R.id.tvDropLocation).text = builder.toString().removeSuffix(", ")
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvDropLocation).text = "NA"
                }
                // Each timestamp is converted with toLong and read by Date as epoch milliseconds.
                // A value of 0 counts as unset and shows NA, the same as null. The text is a
                // two-digit day, an English short month name, a four-digit year and 24-hour time
                // in the device's default time zone.
                this.time?.entry?.toLong()?.let {
                    if (it != 0L) {
                        requireView().findViewById<TextView>(R.id.tvEntryTime).apply {
                            // Commons.sdf is shared: each time field installs a fresh formatter
                            // before formatting with it. Any other code that reads Commons.sdf
                            // afterwards gets this pattern and locale.
                            Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                            val date = Date(it)
                            text = Commons.sdf.format(date)
                        }
                    }else{
                        requireView().findViewById<TextView>(R.id.tvEntryTime).text = "NA"
                    }
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvEntryTime).text = "NA"
                }
                // The gross-weight time follows the same null-or-zero rule and format as the entry
                // time.
                this.time?.grossWeight?.toLong()?.let {
                    if (it != 0L) {
                        requireView().findViewById<TextView>(R.id.tvGrossWeightTime).apply {
                            Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                            val date = Date(it)
                            text = Commons.sdf.format(date)
                        }
                    }else{
                        requireView().findViewById<TextView>(R.id.tvGrossWeightTime).text = "NA"
                    }
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvGrossWeightTime).text = "NA"
                }
                // The exit time uses the same conversion and format, and shows NA for zero or
                // null.
                this.time?.exit?.toLong()?.let {
                    if (it != 0L) {
                        requireView().findViewById<TextView>(R.id.tvExitTime).apply {
                            Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                            val date = Date(it)
                            text = Commons.sdf.format(date)
                        }
                    }else{
                        requireView().findViewById<TextView>(R.id.tvExitTime).text = "NA"
                    }
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvExitTime).text = "NA"
                }
                // The start time uses the same conversion and format, and shows NA for zero or
                // null.
                this.time?.started?.toLong()?.let {
                    if (it != 0L) {
                        requireView().findViewById<TextView>(R.id.tvStartTime).apply {
                            Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                            val date = Date(it)
                            text = Commons.sdf.format(date)
                        }
                    }else{
                        requireView().findViewById<TextView>(R.id.tvStartTime).text = "NA"
                    }
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvStartTime).text = "NA"
                }
                // The completion time uses the same conversion and format, and shows NA for zero
                // or null.
                this.time?.completed?.toLong()?.let {
                    if (it != 0L) {
                        requireView().findViewById<TextView>(R.id.tvCompleteTime).apply {
                            Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
                            val date = Date(it)
                            text = Commons.sdf.format(date)
                        }
                    }else{
                        requireView().findViewById<TextView>(R.id.tvCompleteTime).text = "NA"
                    }
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvCompleteTime).text = "NA"
                }
                // Durations (milliseconds) are shown as a length of time, as in the combined report.
                this.duration?.loading?.toLong()?.let {
                    // Integer division by 1000 happens before the Int conversion, so 90500 ms
                    // passes 90 seconds and any non-zero value under 1000 passes 0. Only an exact
                    // 0 or a null shows NA.
                    if (it != 0L) {
                        requireView().findViewById<TextView>(R.id.tvLoadingDuration).text =
                            Commons.convertTimeToQuantifiableTime((it / 1000).toInt())
                    }else{
                        requireView().findViewById<TextView>(R.id.tvLoadingDuration).text = "NA"
                    }
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvLoadingDuration).text = "NA"
                }
                // The exit-gate duration uses the same milliseconds-to-seconds step and the same
                // NA rule as loading.
                this.duration?.exitGate?.toLong()?.let {
                    if (it != 0L) {
                        requireView().findViewById<TextView>(R.id.tvExitGateDuration).text =
                            Commons.convertTimeToQuantifiableTime((it / 1000).toInt())
                    }else{
                        requireView().findViewById<TextView>(R.id.tvExitGateDuration).text = "NA"
                    }
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvExitGateDuration).text = "NA"
                }
                // The inside-gate duration uses the same milliseconds-to-seconds step and the same
                // NA rule.
                this.duration?.insideGate?.toLong()?.let {
                    if (it != 0L) {
                        requireView().findViewById<TextView>(R.id.tvInsideGateDuration).text =
                            Commons.convertTimeToQuantifiableTime((it / 1000).toInt())
                    }else{
                        requireView().findViewById<TextView>(R.id.tvInsideGateDuration).text = "NA"
                    }
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvInsideGateDuration).text = "NA"
                }
                // The transit duration uses the same milliseconds-to-seconds step and the same NA
                // rule.
                this.duration?.transit?.toLong()?.let {
                    if (it != 0L) {
                        requireView().findViewById<TextView>(R.id.tvTransitDuration).text =
                            Commons.convertTimeToQuantifiableTime((it / 1000).toInt())
                    }else{
                        requireView().findViewById<TextView>(R.id.tvTransitDuration).text = "NA"
                    }
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvTransitDuration).text = "NA"
                }
                this.loadDetails?.passingWeight?.toDouble()?.let {
                    requireView().findViewById<TextView>(R.id.tvPassingWeight).text = it.toString()
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvPassingWeight).text = "NA"
                }
                this.loadDetails?.loadCarrying?.toDouble()?.let {
                    requireView().findViewById<TextView>(R.id.tvLoadCarrying).text = it.toString()
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvLoadCarrying).text = "NA"
                }
                // The tare weight follows the same double conversion, so zero and whole numbers
                // keep their ".0" ending.
                this.loadDetails?.tareWeight?.toDouble()?.let {
                    requireView().findViewById<TextView>(R.id.tvTareWeight).text = it.toString()
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvTareWeight).text = "NA"
                }
                this.loadDetails?.grossWeight?.toDouble()?.let {
                    requireView().findViewById<TextView>(R.id.tvGrossWeight).text = it.toString()
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvGrossWeight).text = "NA"
                }
                // The unloaded quantity follows the same double conversion and null rule as the
                // other load figures.
                this.loadDetails?.unloadedQuantity?.toDouble()?.let {
                    requireView().findViewById<TextView>(R.id.tvUnloadedQuantity).text = it.toString()
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvUnloadedQuantity).text = "NA"
                }
                // The material is plain text with no conversion, and a null loadDetails or a null
                // material gives NA.
                this.loadDetails?.material?.let {
                    requireView().findViewById<TextView>(R.id.tvMaterial).text = it
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvMaterial).text = "NA"
                }
                // The owner fields each fall back to NA on their own, whether truckOwnerDetails is
                // null or only that one field is.
                this.truckOwnerDetails?.name?.let {
                    requireView().findViewById<TextView>(R.id.tvOwnerName).text = it
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvOwnerName).text = "NA"
                }
                this.truckOwnerDetails?.phoneNumber?.let {
                    requireView().findViewById<TextView>(R.id.tvOwnerNumber).text = it
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvOwnerNumber).text = "NA"
                }
                this.truckOwnerDetails?.address?.let {
                    requireView().findViewById<TextView>(R.id.tvOwnerAddress).text = it
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvOwnerAddress).text = "NA"
                }
                // Only the transporter's name and phone number are shown. Each falls back to NA on
                // its own when transporterDetails or the field is null.
                this.transporterDetails?.name?.let {
                    requireView().findViewById<TextView>(R.id.tvTransporterName).text = it
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvTransporterName).text = "NA"
                }
                this.transporterDetails?.phoneNumber?.let {
                    requireView().findViewById<TextView>(R.id.tvTransporterNumber).text = it
                } ?: run {
                    requireView().findViewById<TextView>(R.id.tvTransporterNumber).text = "NA"
                }
            }
        }
    }

}
