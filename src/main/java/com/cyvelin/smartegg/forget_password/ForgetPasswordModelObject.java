/*
 * Password reset reply type, adding no fields beyond SDBaseModel.
 */
package com.cyvelin.smartegg.forget_password;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class ForgetPasswordModelObject extends SDBaseModel {

}
