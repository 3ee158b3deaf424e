// Stand-in for MPAndroidChart's ValueFormatter: turns chart values into label text; the app's subclasses
// override getFormattedValue, which the axis label calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) { return String.valueOf(value); }

    public String getAxisLabel(float value, AxisBase axis) { return getFormattedValue(value); }
}
