package `in`.mirelin.track.lib.singledateandtimepicker

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TimePicker
import `in`.mirelin.track.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * One picker for a date and a time of day (24 h), as two spinners side by side. Dates after
 * maxDate cannot be picked; a picked moment after it is moved back to it.
 */
class SingleDateAndTimePicker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    fun interface OnDateChangedListener {
        fun onDateChanged(displayed: String?, date: Date)
    }

    private val datePicker: DatePicker
    private val timePicker: TimePicker
    val listeners = mutableListOf<OnDateChangedListener>()
    private val shownFields = mutableSetOf("hours", "minutes", "days", "months", "years", "daysOfMonth")
    /**
     * Locale.ENGLISH keeps month abbreviations the same in any device language. This formats the
     * string listeners receive.
     */
    private val format = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)

    /**
     * Long.MAX_VALUE leaves dates unbounded until a limit is set.
     */
    var maxDate: Date = Date(Long.MAX_VALUE)
        set(value) {
            field = value
            // DatePicker bounds only the day. A later time on that day is caught in onChanged.
            datePicker.maxDate = value.time
        }

    /**
     * The picked date and time, to the minute.
     */
    val date: Date
        get() = Calendar.getInstance().apply {
            set(datePicker.year, datePicker.month, datePicker.dayOfMonth, hour(), minute(), 0)
            set(Calendar.MILLISECOND, 0)
        }.time

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.layout_single_date_time_picker, this, true)
        datePicker = findViewById(R.id.dpDate)
        timePicker = findViewById(R.id.tpTime)
        timePicker.setIs24HourView(true)
        timePicker.setOnTimeChangedListener { _, _, _ -> onChanged() }
        // Starting at the current moment also installs the date callback, through datePicker.init.
        selectDate(Calendar.getInstance())
    }

    fun selectDate(calendar: Calendar) {
        // init installs the date-change callback on each call, replacing the one before.
        datePicker.init(
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        ) { _, _, _, _ -> onChanged() }
        // hour and minute replaced currentHour and currentMinute in API 23.
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.hour = calendar.get(Calendar.HOUR_OF_DAY)
            timePicker.minute = calendar.get(Calendar.MINUTE)
        } else {
            timePicker.currentHour = calendar.get(Calendar.HOUR_OF_DAY)
            timePicker.currentMinute = calendar.get(Calendar.MINUTE)
        }
    }

    fun addOnDateChangedListener(listener: OnDateChangedListener) {
        listeners.add(listener)
    }

    fun setDisplayHours(show: Boolean) = display("hours", show)
    fun setDisplayMinutes(show: Boolean) = display("minutes", show)
    fun setDisplayDays(show: Boolean) = display("days", show)
    fun setDisplayMonths(show: Boolean) = display("months", show)
    fun setDisplayYears(show: Boolean) = display("years", show)
    fun setDisplayDaysOfMonth(show: Boolean) = display("daysOfMonth", show)

    /**
     * The time spinner shows while hours or minutes are shown, the date spinner while any date
     * field is.
     */
    private fun display(field: String, show: Boolean) {
        // All six fields start shown.
        if (show) shownFields.add(field) else shownFields.remove(field)
        timePicker.visibility = if ("hours" in shownFields || "minutes" in shownFields) VISIBLE else GONE
        // The date spinner hides only when all four date fields are off. Hiding days alone leaves
        // it shown.
        datePicker.visibility = if ((shownFields - "hours" - "minutes").isNotEmpty()) VISIBLE else GONE
    }

    @Suppress("DEPRECATION")
    private fun hour() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) timePicker.hour else timePicker.currentHour

    @Suppress("DEPRECATION")
    private fun minute() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) timePicker.minute else timePicker.currentMinute

    private fun onChanged() {
        // Compared to the minute, since date drops seconds and milliseconds. A later moment is
        // moved back to maxDate, and listeners are not told of it.
        if (date.after(maxDate)) {
            selectDate(Calendar.getInstance().apply { time = maxDate })
            return
        }
        // Read once so every listener gets the same Date the string was made from.
        val picked = date
        listeners.forEach { it.onDateChanged(format.format(picked), picked) }
    }
}
