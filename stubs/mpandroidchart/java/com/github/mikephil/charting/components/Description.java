/*
 * A small working stand-in for MPAndroidChart (com.github.mikephil.charting), written from the
 * project's callers: the chart's description; it has no text to show here.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
