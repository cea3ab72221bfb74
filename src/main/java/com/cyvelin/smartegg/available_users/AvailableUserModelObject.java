/*
 * Fastjson target for the available-users reply; it adds no fields to SDBaseModel.
 */
package com.cyvelin.smartegg.available_users;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class AvailableUserModelObject extends SDBaseModel {
}
