/*
 * Response model for verify_captcha, adding nothing to SDBaseModel.
 */
package com.cyvelin.smartegg.verify_captcha;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class VerifycaptchaModelObject extends SDBaseModel {
public  VerifycaptchaModelObject()
{
    super();
}
}
