package `in`.mirelin.track.lib.rangeseekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import `in`.mirelin.track.R
import kotlin.math.abs
import kotlin.math.roundToInt

fun interface OnRangeSeekbarChangeListener {
    fun valueChanged(minValue: Number?, maxValue: Number?)
}

fun interface OnRangeSeekbarFinalValueListener {
    fun finalValue(minValue: Number?, maxValue: Number?)
}

/**
 * A two-thumb seekbar over [min_value, max_value] (layout attributes). The start values (also
 * settable as absolute values) take effect on apply(); dragging a thumb tells the change listener,
 * and letting go tells the final-value listener.
 */
class CrystalRangeSeekbar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private val minValue: Float
    private val maxValue: Float
    private var selectedMin: Float
    private var selectedMax: Float
    /**
     * 0 while no thumb is held, 1 for the min thumb, 2 for the max thumb.
     */
    private var dragging: Int = 0
    private var changeListener: OnRangeSeekbarChangeListener? = null
    private var finalValueListener: OnRangeSeekbarFinalValueListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Thumb radius of 10 dp in pixels. The track is inset by it at both ends so thumbs are not
     * clipped.
     */
    private val radius = 10 * resources.displayMetrics.density

    var minStartValue: Float = 0f
    var maxStartValue: Float = 0f
    /**
     * Another name for minStartValue, and likewise for the max below.
     */
    var absoluteMinStartValue: Float
        get() = minStartValue
        set(value) { minStartValue = value }
    var absoluteMaxStartValue: Float
        get() = maxStartValue
        set(value) { maxStartValue = value }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CrystalRangeSeekbar)
        minValue = a.getFloat(R.styleable.CrystalRangeSeekbar_min_value, 0f)
        maxValue = a.getFloat(R.styleable.CrystalRangeSeekbar_max_value, 100f)
        a.recycle()
        selectedMin = minValue
        selectedMax = maxValue
    }

    /**
     * Clamped so that minValue ≤ min ≤ max ≤ maxValue. With range 0..100, starts of 40 and 30 give
     * 40..40. Listeners get values rounded to Int.
     */
    fun apply() {
        selectedMin = minStartValue.coerceIn(minValue, maxValue)
        selectedMax = maxStartValue.coerceIn(selectedMin, maxValue)
        changeListener?.valueChanged(selectedMin.roundToInt(), selectedMax.roundToInt())
        invalidate()
    }

    fun setOnRangeSeekbarChangeListener(listener: OnRangeSeekbarChangeListener) {
        changeListener = listener
        // Told at once of the current values, without waiting for a drag.
        listener.valueChanged(selectedMin.roundToInt(), selectedMax.roundToInt())
    }

    fun setOnRangeSeekbarFinalValueListener(listener: OnRangeSeekbarFinalValueListener) {
        finalValueListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Three radii tall: the thumb's diameter plus half a radius above and below.
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), (radius * 3).toInt())
    }

    /**
     * With range 0..100, width 220 px and radius 10, xOf(50) = 10 + 200 × 0.5 = 110.
     */
    private fun xOf(value: Float) = radius + (width - 2 * radius) * (value - minValue) / (maxValue - minValue)

    /**
     * The inverse of xOf, clamped, so a touch past either end gives minValue or maxValue.
     */
    private fun valueAt(x: Float) = (minValue + (x - radius) / (width - 2 * radius) * (maxValue - minValue)).coerceIn(minValue, maxValue)

    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        paint.color = Color.LTGRAY
        paint.strokeWidth = radius / 2
        canvas.drawLine(radius, y, width - radius, y, paint)
        paint.color = Color.rgb(25, 118, 210)
        canvas.drawLine(xOf(selectedMin), y, xOf(selectedMax), y, paint)
        canvas.drawCircle(xOf(selectedMin), y, radius, paint)
        canvas.drawCircle(xOf(selectedMax), y, radius, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val value = valueAt(event.x)
        when (event.action) {
            // Thumbs on one spot (as after the filter's Reset to 0..0): the left half takes the
            // max thumb, the right half the min thumb, so they can always be pulled apart.
            MotionEvent.ACTION_DOWN -> dragging = if (selectedMin == selectedMax) (if (event.x > width / 2f) 1 else 2)
                else if (abs(event.x - xOf(selectedMin)) <= abs(event.x - xOf(selectedMax))) 1 else 2
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // Each thumb stops at the other, keeping selectedMin ≤ selectedMax.
                if (dragging == 1) selectedMin = value.coerceAtMost(selectedMax)
                if (dragging == 2) selectedMax = value.coerceAtLeast(selectedMin)
                changeListener?.valueChanged(selectedMin.roundToInt(), selectedMax.roundToInt())
                // Only on release does the final-value listener hear the values, after the change
                // listener got the same ones.
                if (event.action == MotionEvent.ACTION_UP) {
                    dragging = 0
                    finalValueListener?.finalValue(selectedMin.roundToInt(), selectedMax.roundToInt())
                }
                invalidate()
            }
        }
        // Consumes every event so that move and up keep arriving after down.
        return true
    }
}
