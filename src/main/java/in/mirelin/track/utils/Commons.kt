package `in`.mirelin.track.utils

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import `in`.mirelin.track.R
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Helpers shared by the screens: date formats, the report date range, the connectivity snackbar,
 * value/unit texts and analytics events.
 */
object Commons {
    /**
     * Shared and reassigned by screens, so getGpsDate's output follows whichever pattern sdf holds
     * last.
     */
    var sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
    var cal: Calendar = Calendar.getInstance()

    /**
     * The one snackbar that tells the user about connectivity; BaseActivity dismisses it when a
     * network comes back.
     */
    var sBar: Snackbar? = null
    var sBarTextView: TextView? = null

    enum class HistoryDurationMapperEnum { Yesterday, TodayCurrent }

    /**
     * Yesterday is yesterday at 00:00; TodayCurrent is now.
     */
    fun getTimeInMillis(duration: HistoryDurationMapperEnum): Long {
        val calendar = Calendar.getInstance()
        if (duration == HistoryDurationMapperEnum.Yesterday) {
            // Calendar.add rolls across month and year ends, e.g. on 1 January this gives 31
            // December of the previous year.
            calendar.add(Calendar.DAY_OF_YEAR, -1)
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            // With milliseconds zeroed, the result is exactly midnight.
            calendar.set(Calendar.MILLISECOND, 0)
        }
        return calendar.timeInMillis
    }

    /**
     * Shows message in the shared snackbar of the activity. When show is false, a snackbar that is
     * up shows message for a short while and goes.
     */
    fun toggleSnackBar(message: String, anchor: View?, activity: Activity, show: Boolean, duration: Int = Snackbar.LENGTH_INDEFINITE) {
        if (!show) {
            // The old snackbar is re-shown briefly with the new text. Both references are cleared,
            // so the next show builds a new snackbar.
            sBar?.apply { setText(message); setDuration(Snackbar.LENGTH_SHORT); show() }
            sBar = null
            sBarTextView = null
            return
        }
        // Dismissing the previous snackbar keeps only one on screen.
        sBar?.dismiss()
        sBar = Snackbar.make(anchor ?: activity.findViewById<View>(android.R.id.content)!!, message, duration).also {
            sBarTextView = it.view.findViewById(com.google.android.material.R.id.snackbar_text)
            it.show()
        }
    }

    // Screens reassign sdf to other patterns, while these texts are parsed back with
    // "dd MMM yyyy HH:mm", so they use a formatter of their own.
    fun convertMillisecondsToReadableFormat(millis: Long): String =
        SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH).format(Date(millis))

    fun convertMillisecondsToReadableDate(millis: Long): String =
        SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(Date(millis))

    fun convertDateToReadableFormat(date: Date): String =
        SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH).format(date)

    /**
     * Both texts are in the "dd MMM yyyy HH:mm" form.
     */
    fun startDateLessThanEndDate(start: String, end: String): Boolean {
        val format = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
        // parse throws ParseException on any other form. before is strict, so equal times give
        // false.
        return format.parse(start)!!.before(format.parse(end))
    }

    /**
     * Seconds as "value unit value unit", e.g. 3720 is "1 hrs 2 mins" and 125 is "2 mins 5 secs".
     */
    fun convertTimeToQuantifiableTime(seconds: Int): String {
        // Only the two largest units are shown, e.g. 90000 gives "1 days 1 hrs" and 0 gives "0
        // mins 0 secs".
        val days = seconds / 86400
        val hours = seconds % 86400 / 3600
        // % 3600 matches % 86400 / 60 here, since a day is a whole number of hours.
        val minutes = seconds % 3600 / 60
        return when {
            days > 0 -> "$days days $hours hrs"
            hours > 0 -> "$hours hrs $minutes mins"
            else -> "$minutes mins ${seconds % 60} secs"
        }
    }

    fun getGpsDate(millis: Double): String = sdf.format(Date(millis.toLong()))

    fun getDate(millis: Double): String =
        SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH).format(Date(millis.toLong()))

    /**
     * The value in the larger size and the unit after it in the smaller one.
     */
    fun getSpannedText(
        context: Context, value: String, unit: String,
        valueSize: Int = R.dimen._14sdp, unitSize: Int = R.dimen._8sdp
    ): CharSequence {
        // The spans are index-based, e.g. "12 km" gives the value span 0..2 and the unit span
        // 2..5, which includes the space.
        val text = SpannableString("$value $unit")
        val resources = context.resources
        text.setSpan(AbsoluteSizeSpan(resources.getDimensionPixelSize(valueSize)), 0, value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(AbsoluteSizeSpan(resources.getDimensionPixelSize(unitSize)), value.length, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }

    /**
     * Sends an analytics event with the screen it came from, unless the user opted out.
     */
    fun track(event: String, screen: String) {
        if (MixPanelHelper.mixpanel.hasOptedOutTracking()) return
        val properties = JSONObject()
        properties.put("Screen", screen)
        // Every event carries the same Application and Platform properties.
        properties.put("Application", "Track")
        properties.put("Platform", "Android")
        MixPanelHelper.mixpanel.track(event, properties)
    }
}

/**
 * Whether the text is a number, e.g. "3.7" or "4".
 */
fun String.isFloat(): Boolean = toFloatOrNull() != null
