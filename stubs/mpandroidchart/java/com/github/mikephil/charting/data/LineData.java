/*
 * A small working stand-in for MPAndroidChart (com.github.mikephil.charting), written from the
 * project's callers: the data sets of a line chart.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.Arrays;
import java.util.List;

public class LineData {

    private final List<ILineDataSet> dataSets;

    public LineData(ILineDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    /** Sets the value text colour of every data set. */
    public void setValueTextColor(int color) {
        for (ILineDataSet set : dataSets) {
            set.setValueTextColor(color);
        }
    }

    /** Sets the value text size (dp) of every data set. */
    public void setValueTextSize(float size) {
        for (ILineDataSet set : dataSets) {
            set.setValueTextSize(size);
        }
    }
}
