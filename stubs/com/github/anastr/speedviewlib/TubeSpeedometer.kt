// Small working replacement for the SpeedView library's TubeSpeedometer (the live screen's `ts*` gauges):
// keeps the maximum and the value it is given and draws the value as
// text over an arc filled in proportion to it.
package com.github.anastr.speedviewlib

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min
import kotlin.math.roundToInt

class TubeSpeedometer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private var maxSpeed = 100f
    private var speed = 0f
    private val textColor = context.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary)).run {
        getColor(0, Color.BLACK).also { recycle() }
    }
    private val arc = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; color = textColor }
    private val bounds = RectF()

    fun getMaxSpeed() = maxSpeed

    fun setMaxSpeed(maxSpeed: Float) {
        this.maxSpeed = maxSpeed
        invalidate()
    }

    fun getSpeed() = speed

    /** Shows speed at once (no needle animation, whatever moveDuration is). */
    fun speedTo(speed: Float, moveDuration: Long) {
        // Stored as given, so getSpeed can fall outside 0..maxSpeed; SpeedView clamps the speed to
        // its min and max.
        this.speed = speed
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val size = min(width, height).toFloat()
        if (size <= 0f) return
        val stroke = size / 10
        bounds.set((width - size) / 2 + stroke, (height - size) / 2 + stroke, (width + size) / 2 - stroke, (height + size) / 2 - stroke)
        arc.strokeWidth = stroke
        arc.color = Color.LTGRAY
        canvas.drawArc(bounds, 135f, 270f, false, arc)
        arc.color = Color.rgb(0, 150, 136)
        val part = if (maxSpeed > 0f) (speed / maxSpeed).coerceIn(0f, 1f) else 0f
        canvas.drawArc(bounds, 135f, 270f * part, false, arc)
        text.textSize = size / 4
        canvas.drawText(speed.roundToInt().toString(), width / 2f, height / 2f - (text.ascent() + text.descent()) / 2, text)
    }
}
