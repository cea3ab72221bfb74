/*
 * Supplies a wheel with its item count, the text of each item and a maximum text length.
 */
package com.cyvelin.smartegg.view;

public interface WheelAdapter {
	public int getItemsCount();
	
	public String getItem(int index);
	
	public int getMaximumLength();
}
