/*
 * A small working stand-in for MPAndroidChart (com.github.mikephil.charting), written from the
 * project's callers: the legend (a colour box and the label of each data set, under the chart).
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
