/*
 * Provides a custom LinearLayout that inflates seven digit TextViews with six separator views
 * between them and shows one character per digit. The constructor reads a separator colour and a
 * text size from the OdoMeterLayout styleable, falling back to dark gray and the _18sdp dimension.
 * It applies the colour to every separator and the size to every digit. updateText then writes a
 * list of characters into the digits from the left.
 */
package `in`.mirelin.track.custom

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import `in`.mirelin.track.R

class OdoMeterLayout(var mContext: Context, attributeSet: AttributeSet) : LinearLayout(mContext, attributeSet)
{
    private val textViews = mutableListOf<TextView>()
    private val viewSeparators = mutableListOf<View>()

    init
    {
        View.inflate(mContext, R.layout.layout_odometer, this)

        textViews.addAll(listOf(findViewById(R.id.textView1), findViewById(R.id.textView2), findViewById(R.id.textView3),
            findViewById(R.id.textView4), findViewById(R.id.textView5), findViewById(R.id.textView6), findViewById(R.id.textView7)))

        viewSeparators.addAll(listOf(findViewById(R.id.vwSeparator1), findViewById(R.id.vwSeparator2), findViewById(R.id.vwSeparator3),
            findViewById(R.id.vwSeparator4), findViewById(R.id.vwSeparator5), findViewById(R.id.vwSeparator6)))

        val a = mContext.obtainStyledAttributes(attributeSet, R.styleable.OdoMeterLayout, 0, 0)
        // Attributes are read by position in the OdoMeterLayout styleable: index 0 is the
        // separator colour, and index 1 below is the text size.
        val color = a.getColor(0, ContextCompat.getColor(mContext, R.color.mdtp_dark_gray))
        viewSeparators.forEach { it.setBackgroundColor(color) }
        requestLayout()
        postInvalidate()

        // The size arrives in pixels, so it is applied with COMPLEX_UNIT_PX to keep it from being
        // scaled again as sp.
        val textSize = a.getDimensionPixelSize(1, mContext.resources.getDimensionPixelSize(R.dimen._18sdp)).toFloat()
        textViews.forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize) }
        requestLayout()
        postInvalidate()

        // The typed array is recycled only after its last read.
        a.recycle()
    }

    fun updateText(list: List<Char>)
    {
        try
        {
            for (i: Int in list.indices)
            {
                // Characters fill the digits from the left. A list shorter than seven leaves the
                // remaining digits as they were, and an eighth character throws after the first
                // seven are written, which is only logged.
                textViews[i].text = list[i].toString()
            }
        }
        catch (exception: java.lang.Exception)
        {
            exception.printStackTrace()
        }
        requestLayout()
        postInvalidate()
    }

}
