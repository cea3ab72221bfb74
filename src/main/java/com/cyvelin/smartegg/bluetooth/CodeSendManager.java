/*
 * Keeps one shared CodeSendManager, created lazily from the first Context passed in.
 */
package com.cyvelin.smartegg.bluetooth;

import android.content.Context;

public class CodeSendManager {
	private Context cContext = null;
	public static CodeSendManager csm = null;
	public CodeSendManager(Context context) { this.cContext = context; }
	
	public static CodeSendManager getCodeSendManager(Context context) {
		// Once csm is set, later calls return it and ignore their context.
		if (csm == null) {
			csm = new CodeSendManager(context);
		}
		return csm;
	}
}
