/*
 * A small working stand-in for MPAndroidChart (com.github.mikephil.charting), written from the
 * project's callers: the point the user selected on the chart.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
