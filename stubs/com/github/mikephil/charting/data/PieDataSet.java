// Stand-in for MPAndroidChart's PieDataSet: a pie's slices and the space between them.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet {
    private float sliceSpace;

    public PieDataSet(List<PieEntry> values, String label) { super(values, label); }

    @Override public float getSliceSpace() { return sliceSpace; }
    /**
     * Unclamped here; MPAndroidChart limits it to 0-20 dp.
     */
    public void setSliceSpace(float space) { sliceSpace = space; }
}
