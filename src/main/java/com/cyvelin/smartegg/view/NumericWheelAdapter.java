package com.cyvelin.smartegg.view;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items for the whole numbers minValue..maxValue, item 0 being minValue. Each item is a
 * TextView showing the value (through format when given), then the unit, then the label.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private final Context context;
	private final int minValue;
	private final int maxValue;
	private final String format;
	private final String unit;
	private String label = "";
	private int gravity = Gravity.CENTER;
	private final DataSetObservable observable = new DataSetObservable();

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null, null);
	}

	/**
	 * format is a String.format pattern for the value, e.g. "%02d" shows 7 as "07".
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this(context, minValue, maxValue, format, null);
	}

	/**
	 * unit, when not null, is written right after the value, e.g. "f" shows 25 as "25f".
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, String unit) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
		this.unit = unit;
	}

	/**
	 * Text added after every item.
	 */
	public void setLabel(String label) {
		this.label = label == null ? "" : label;
		observable.notifyChanged();
	}

	/**
	 * Says on which side of a pair of wheels (hours and minutes) this wheel stands: "left" aligns
	 * the text to the wheel's right edge and "right" to its left edge, so the two values read
	 * together across the gap; anything else centres it.
	 */
	public void LeftOrRight(String side) {
		if ("left".equals(side)) {
			gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		} else if ("right".equals(side)) {
			gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		} else {
			gravity = Gravity.CENTER;
		}
		observable.notifyChanged();
	}

	private String getItemText(int index) {
		int value = minValue + index;
		String text = format != null ? String.format(format, value) : Integer.toString(value);
		if (unit != null) {
			text += unit;
		}
		return text + label;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view = textView(cachedView);
		view.setText(getItemText(index));
		return view;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	/**
	 * A blank item of the same height, shown past the ends of a wheel that is not cyclic.
	 */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = textView(convertView);
		view.setText("");
		return view;
	}

	private TextView textView(View convertView) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		float density = context.getResources().getDisplayMetrics().density;
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		view.setTextColor(Color.rgb(51, 51, 51));
		view.setGravity(gravity);
		view.setLines(1);
		view.setIncludeFontPadding(false);
		view.setPadding((int) (12 * density), (int) (8 * density), (int) (12 * density), (int) (8 * density));
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
