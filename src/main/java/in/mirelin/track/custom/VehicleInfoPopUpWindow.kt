/*
 * Shows a pop-up tooltip with details for one vehicle next to a tapped view, and lets the user
 * open map directions to its position. One PopupWindow and one inflated content view are made at
 * construction and reused on every show. showToolTip sizes and places the window, shows it, then
 * fills each row from a VehicleTooltipWindowItem. Rows with an empty value are set to GONE and
 * shown again on a later call that has a value. The three time setters apply the same
 * value-plus-header pattern that showToolTip uses inline for the other rows.
 */
package `in`.mirelin.track.custom

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.vehicles.VehicleTooltipWindowItem

import kotlin.math.roundToInt

class VehicleInfoPopUpWindow(var mContext: Context) {

    // PopupWindow Window to show tooltip
    var tipWindow: PopupWindow
    /**
     * Inflated once here with no parent, so every later show reuses the same view tree and the
     * views keep their text and visibility between shows.
     */
    val inflater: LayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    var contentView: View = inflater.inflate(R.layout.layout_vehicle_info_tooltip, null)
    val MSG_DISMISS_TOOLTIP = 100
    init {
        tipWindow = PopupWindow(mContext)
        tipWindow.contentView = contentView
        object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == MSG_DISMISS_TOOLTIP) {
                    dismissTooltip()
                }
            }
        }
    }

    /**
     * Only dismisses when the window is showing, so calling it while hidden does nothing.
     */
    fun dismissTooltip() {
        if (tipWindow.isShowing) {
            tipWindow.dismiss()
        }
    }

    fun isTooltipShown(): Boolean = tipWindow.isShowing

    /**
     * A non-empty value sets the text and shows both the value and its header. An empty one sets
     * both to GONE so they take no space in the layout.
     */
    fun setCanTime(canTime:String) {
        if( canTime.isNotEmpty()) {
            tipWindow.contentView.findViewById<TextView>(R.id.tvCanTime)
                .setText(canTime)
            tipWindow.contentView.findViewById<TextView>(R.id.tvCanTime).visibility = View.VISIBLE
            tipWindow.contentView.findViewById<TextView>(R.id.tvCanTimeHeader).visibility = View.VISIBLE
        }
        else {
            tipWindow.contentView.findViewById<TextView>(R.id.tvCanTime).visibility = View.GONE
            tipWindow.contentView.findViewById<TextView>(R.id.tvCanTimeHeader).visibility = View.GONE
        }
    }

    /**
     * Same value-plus-header pattern as setCanTime, for the GPS time row.
     */
    fun setGpsTime(gpsTime:String) {
        if( gpsTime.isNotEmpty()) {
            tipWindow.contentView.findViewById<TextView>(R.id.tvGpsTime)
                .setText(gpsTime)
            tipWindow.contentView.findViewById<TextView>(R.id.tvGpsTime).visibility = View.VISIBLE
            tipWindow.contentView.findViewById<TextView>(R.id.tvGpsTimeHeader).visibility = View.VISIBLE
        }
        else {
            tipWindow.contentView.findViewById<TextView>(R.id.tvGpsTime).visibility = View.GONE
            tipWindow.contentView.findViewById<TextView>(R.id.tvGpsTimeHeader).visibility = View.GONE
        }
    }

    /**
     * Same value-plus-header pattern as setCanTime, for the row with the kle time.
     */
    fun setKleTime(kleTime:String) {
        if( kleTime.isNotEmpty()) {
            tipWindow.contentView.findViewById<TextView>(R.id.tvKleTime)
                .setText(kleTime)
            tipWindow.contentView.findViewById<TextView>(R.id.tvKleTime).visibility = View.VISIBLE
            tipWindow.contentView.findViewById<TextView>(R.id.tvKleTimeHeader).visibility = View.VISIBLE
        }
        else {
            tipWindow.contentView.findViewById<TextView>(R.id.tvKleTime).visibility = View.GONE
            tipWindow.contentView.findViewById<TextView>(R.id.tvKleTimeHeader).visibility = View.GONE
        }
    }

    /**
     * The same inflated contentView is reused, so each row hidden for an empty value is shown
     * again once its value is there.
     */
    fun showToolTip(view: View, vehicleTooltipWindowItem: VehicleTooltipWindowItem) {
        tipWindow.setWindowLayoutMode(0, 0)
        tipWindow.isOutsideTouchable = false
        // The same contentView is assigned again here, so the tooltip always uses the view
        // inflated at construction.
        tipWindow.contentView = contentView
        val displaymetrics = DisplayMetrics()
        val windowsManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The screen width comes from the default display's metrics.
        windowsManager.defaultDisplay.getMetrics(displaymetrics)
        // Converts 90 dp to pixels with the resources' density. At a density of 3, this gives 270
        // px.
        val paddingRight = mContext.resources.displayMetrics.let {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                90F,
                it
            )
        }
        val width = displaymetrics.widthPixels
        // For example, a 1080 px wide screen at a density of 3 gives a width of 1080 - 270 = 810
        // px.
        tipWindow.width = (width - paddingRight).roundToInt()
        // Height follows the content, so rows hidden with GONE shrink the tooltip.
        tipWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        tipWindow.setBackgroundDrawable(BitmapDrawable())
        //dealing with the location
        val location = IntArray(2)
        // This gives the anchor's screen x and y. The anchor rect uses 1.7 times the view height.
        // For example, a view at (200, 400) of size 100 x 40 gives a rect of (200, 400, 300, 468).
        // offSetX is then 250 / 2 = 125, and offSetY is 434 / 2 + 68 = 285.
        view.getLocationOnScreen(location)

        //get the anchor view position
        val anchorRect = Rect(location[0], location[1], location[0] + view.width, location[1] + (view.height * 1.7).toInt())

        // horizontal offset: half of the anchor's center X
        val offSetX = anchorRect.centerX()/2

        //showing below the anchor
        val offSetY = anchorRect.centerY() / 2 + anchorRect.height()

        //show the popup-menu
        tipWindow.showAtLocation(view, Gravity.NO_GRAVITY, offSetX, offSetY)

        // The window is already showing when these rows are filled, so the text and visibility
        // updates appear in the visible window.
        val vehicle = vehicleTooltipWindowItem.vehicle
        if (vehicle.isNotEmpty()) {
            tipWindow.contentView.findViewById<TextView>(R.id.tvVehicle).setText(vehicle)
            tipWindow.contentView.findViewById<TextView>(R.id.tvVehicle).visibility = View.VISIBLE
        }
        else {
            tipWindow.contentView.findViewById<TextView>(R.id.tvVehicle).visibility = View.GONE
        }
        // For the device numbers, the whole LinearLayout row is hidden, not just its TextView.
        val gpsDeviceId = vehicleTooltipWindowItem.gpsDeviceNumber
        if (gpsDeviceId.isNotEmpty()) {
            tipWindow.contentView.findViewById<TextView>(R.id.tvGpsDeviceId).setText(gpsDeviceId)
            tipWindow.contentView.findViewById<LinearLayout>(R.id.tvGpsDeviceLayout).visibility = View.VISIBLE
        }
        else {
            tipWindow.contentView.findViewById<LinearLayout>(R.id.tvGpsDeviceLayout).visibility = View.GONE
        }
        val kleDeviceId = vehicleTooltipWindowItem.kleDeviceNumber
        if (kleDeviceId.isNotEmpty()) {
            tipWindow.contentView.findViewById<TextView>(R.id.tvKleDeviceId).setText(kleDeviceId)
            tipWindow.contentView.findViewById<LinearLayout>(R.id.tvKleDeviceLayout).visibility = View.VISIBLE
        }
        else {
            tipWindow.contentView.findViewById<LinearLayout>(R.id.tvKleDeviceLayout).visibility = View.GONE
        }
        // The time rows are handled by the setters, which hide or show each value together with
        // its header.
        setGpsTime(vehicleTooltipWindowItem.gpsTime)
        setKleTime(vehicleTooltipWindowItem.kleTime)
        setCanTime(vehicleTooltipWindowItem.canTime)

        // The address view is never hidden. Only its text changes.
        val address = vehicleTooltipWindowItem.address
        if (address.isNotEmpty()) {
            tipWindow.contentView.findViewById<TextView>(R.id.tvAddress).setText(address)
        }
        else {
            tipWindow.contentView.findViewById<TextView>(R.id.tvAddress).setText("")
        }
        // Without a VIN, its value, its label and the separator view are all hidden together.
        val vin = vehicleTooltipWindowItem.vinNumber
        if (vin.isNotEmpty()) {
            tipWindow.contentView.findViewById<TextView>(R.id.tvVin).setText(vin)
            tipWindow.contentView.findViewById<TextView>(R.id.tvVin).visibility = View.VISIBLE
            tipWindow.contentView.findViewById<TextView>(R.id.vin_text).visibility = View.VISIBLE
            tipWindow.contentView.findViewById<View>(R.id.vwSeparator2).visibility = View.VISIBLE
        }
        else {
            tipWindow.contentView.findViewById<TextView>(R.id.tvVin).visibility = View.GONE
            tipWindow.contentView.findViewById<TextView>(R.id.vin_text).visibility = View.GONE
            tipWindow.contentView.findViewById<View>(R.id.vwSeparator2).visibility = View.GONE
        }

        // The listener is replaced on every show, so a tap always uses the coordinates of the item
        // last passed in.
        tipWindow.contentView.findViewById<ImageView>(R.id.mapIcon).setOnClickListener {
            val latitude = vehicleTooltipWindowItem.latitude
            val longitude = vehicleTooltipWindowItem.longitude
            // Builds an https Google Maps directions URL with api=1 and the destination as
            // "latitude,longitude". The empty path segment ends the path with a slash.
            val gmmIntentUri = Uri.Builder()
                .scheme("https")
                .authority("www.google.com")
                .appendPath("maps")
                .appendPath("dir")
                .appendPath("")
                .appendQueryParameter("api", "1")
                .appendQueryParameter("destination", "$latitude,$longitude")
                .build()
            // ACTION_VIEW with this URI leaves the choice of app that opens the link to the
            // system.
            val mapIntent = Intent(Intent.ACTION_VIEW)
            mapIntent.data = gmmIntentUri
            mContext.startActivity(mapIntent)
        }
    }
}
