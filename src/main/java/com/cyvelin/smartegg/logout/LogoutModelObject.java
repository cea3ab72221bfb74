/*
 * Empty reply type for logout; every parsed field comes from SDBaseModel.
 */
package com.cyvelin.smartegg.logout;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class LogoutModelObject extends SDBaseModel
{
}
