/*
 * Holds an Android Context; getHttpTool returns the static httpTool field, which the constructor
 * leaves untouched.
 */
package com.cyvelin.smartegg.httptool;

import android.content.Context;

public  class SyncHttpTool {
	
	private Context context;
	private static SyncHttpTool httpTool;
	
	public static SyncHttpTool getHttpTool()
	{
		return httpTool;
	}

	public SyncHttpTool(Context context)
	{
		this.context=context;
	}
	
	
}
