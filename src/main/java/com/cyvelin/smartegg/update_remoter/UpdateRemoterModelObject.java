/*
 * Fastjson fills updated_at and revision from the reply by matching key names.
 */
package com.cyvelin.smartegg.update_remoter;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

/**
 * Reply of users/update_remoter.
 */
public class UpdateRemoterModelObject extends SDBaseModel {
    public String updated_at;
    public String revision;
}
