package `in`.mirelin.track.lib.rangeseekbar

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import `in`.mirelin.track.R

/**
 * A single-thumb seekbar over [minValue, maxValue] (layout attributes min_value and max_value).
 * The change listener hears every value while dragging, the final-value listener the value where
 * the drag ended.
 */
class CrystalSeekbar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatSeekBar(context, attrs) {

    fun interface OnSeekbarChangeListener {
        fun valueChanged(value: Number?)
    }

    fun interface OnSeekbarFinalValueListener {
        fun finalValue(value: Number?)
    }

    /**
     * Progress runs 0..max and the value is minValue + progress. min_value 10 and max_value 50
     * give max 40, and progress 15 means 25.
     */
    private val minValue: Float
    private var changeListener: OnSeekbarChangeListener? = null
    private var finalValueListener: OnSeekbarFinalValueListener? = null

    /**
     * Where the thumb stands; setting it moves the thumb and tells the change listener.
     */
    var minStartValue: Float
        get() = minValue + progress
        set(value) {
            // Truncated toward zero: 25.7 with minValue 10 gives progress 15.
            progress = (value - minValue).toInt()
            changeListener?.valueChanged(minStartValue)
        }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CrystalSeekbar)
        minValue = a.getFloat(R.styleable.CrystalSeekbar_min_value, 0f)
        max = (a.getFloat(R.styleable.CrystalSeekbar_max_value, 100f) - minValue).toInt()
        a.recycle()
        // The platform keeps one listener. Calling setOnSeekBarChangeListener again would replace
        // this one and silence both listeners here.
        super.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                changeListener?.valueChanged(minStartValue)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                finalValueListener?.finalValue(minStartValue)
            }
        })
    }

    fun setOnSeekbarChangeListener(listener: OnSeekbarChangeListener) {
        changeListener = listener
        listener.valueChanged(minStartValue)
    }

    fun setOnSeekbarFinalValueListener(listener: OnSeekbarFinalValueListener) {
        finalValueListener = listener
    }
}
