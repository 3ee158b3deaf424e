/*
 * Formats chart axis values, taken as epoch milliseconds, into day and short month labels such as
 * "05 Mar".
 */
package `in`.mirelin.track.custom

import com.github.mikephil.charting.formatter.ValueFormatter

import `in`.mirelin.track.utils.Commons

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class IndexAxisValueFormatter : ValueFormatter ()
{
    override fun getFormattedValue(value : Float) : String
    {
        // Replaces the shared Commons.sdf on every call, so later users of that field get this
        // pattern.
        Commons.sdf =  SimpleDateFormat ("dd MMM", Locale.ENGLISH )
        val d = Date(value.toLong())
        return Commons.sdf.format (d)
    }
}
