// Stand-in for MPAndroidChart's Chart (the chart library is not published to Maven Central): an ordinary View that keeps
// the data, description, legend, settings and listener the app gives it; it draws nothing of the data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    private T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener selectionListener;
    private Highlight highlighted;
    private boolean touchEnabled = true, drawMarkers = true;

    public Chart(Context context) { super(context); }
    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }
    public Chart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /** null until the app sets data */
    public T getData() { return data; }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        if (data != null) data.calcMinMax();
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (data != null) data.calcMinMax();
        invalidate();
    }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public boolean isTouchEnabled() { return touchEnabled; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public boolean isDrawMarkersEnabled() { return drawMarkers; }
    public void setDrawMarkers(boolean enabled) { drawMarkers = enabled; }

    /** No animation: the data is shown as it is. */
    public void animateX(int durationMillis) {}
    public void animateY(int durationMillis) {}

    public OnChartValueSelectedListener getOnChartValueSelectedListener() { return selectionListener; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { selectionListener = l; }

    public Highlight getHighlighted() { return highlighted; }

    /**
     * Selects the entry of data set h.getDataSetIndex() at x h.getX() (null clears the selection); with
     * callListener, the app's listener is told, as a tap on the value would.
     */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry entry = null;
        if (h != null && data != null && data.getDataSetByIndex(h.getDataSetIndex()) != null) {
            for (Entry e : data.getDataSetByIndex(h.getDataSetIndex()).getValues())
                if (e.getX() == h.getX()) { entry = e; break; }
        }
        highlighted = entry == null ? null : h;
        if (callListener && selectionListener != null) {
            if (entry == null) selectionListener.onNothingSelected();
            else selectionListener.onValueSelected(entry, h);
        }
        invalidate();
    }
}
