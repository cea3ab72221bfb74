/*
 * Supplies a wheel with a view for each item, which may reuse a cached view, plus an empty-item
 * view and registration of data-change observers.
 */
package com.cyvelin.smartegg.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	
	public View getItem(int index, View cachedView, ViewGroup parent);
	
	public int getItemsCount();
	
	public View getEmptyItem(View convertView, ViewGroup parent);
	
	public void registerDataSetObserver(DataSetObserver observer);
	
	public void unregisterDataSetObserver(DataSetObserver observer);
}
