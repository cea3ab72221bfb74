/*
 * Reply type for the password reset; it declares nothing beyond SDBaseModel.
 */
package com.cyvelin.smartegg.reset_password;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class ResetPasswordModelObject extends SDBaseModel {
}
