/*
 * Request parameters holding remoter_ids and a sign that the constructor computes from the
 * object's fields.
 */
package com.cyvelin.smartegg.batch_download_remoters;

import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.cyvelin.smartegg.apimodel.SDObjectValue;

public class BatchDownloadRemotersParamsModel extends BaseParamsModel {

	public String getRemoter_ids() {
		return remoter_ids;
	}

	public String getSign() {
		return sign;
	}

	public String remoter_ids;
	public String sign;

	public BatchDownloadRemotersParamsModel(String r) {
		remoter_ids = r;
		// If signing throws, sign stays null.
		try {
			java.lang.reflect.Field[] t = SDObjectValue.getObjectValues(this);
			sign = super.getSigin(t, this);
		} catch (Exception ex) {

		}
	}

	/**
	 * Ignores obj and always serializes this instance.
	 */
	public String GetParamsString(Object obj) {
		return super.GetParamsString(this);
	}

}
