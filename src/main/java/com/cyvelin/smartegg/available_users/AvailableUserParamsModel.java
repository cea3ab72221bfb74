/*
 * Request parameters for the available-users call: the constructor stores login and nation, then
 * computes sign from the object's own fields through the inherited getSigin.
 */
package com.cyvelin.smartegg.available_users;

import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.cyvelin.smartegg.apimodel.SDObjectValue;

public class AvailableUserParamsModel extends BaseParamsModel {

	public String getLogin() {
		return login;
	}

	public String getSign() {
		return sign;
	}

	public String getNation() {
		return nation;
	}

	public String login;
	public String nation;
	public String sign;

	public AvailableUserParamsModel(String l, String n) {
		login = l;
		nation = n;
		// Sign is computed only after login and nation are set, so both are among the fields it
		// reads; if signing throws, sign stays null.
		try {
			java.lang.reflect.Field[] t = SDObjectValue.getObjectValues(AvailableUserParamsModel.this);
			sign = super.getSigin(t, AvailableUserParamsModel.this);
		} catch (Exception ex) {

		}
	}

	public String GetParamsString(Object obj) {
		return super.GetParamsString(obj);
	}

}
