/*
 * Holds a result code, which reads -1 until it is set.
 */
package com.cyvelin.smartegg.apimodel;

public class SDBaseModel {
	
	private int rescode=-1;

	public int getRescode() {
		return rescode;
	}

	public void setRescode(int rescode) {
		this.rescode = rescode;
	}
	
}
