/*
 * Holds the fields that fastjson fills from the add-timer response; every value stays a string.
 */
package com.cyvelin.smartegg.add_timer;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class AddTimerModelObject extends SDBaseModel {
    public String local_id;
    public String user_timer_id;
    public String revision;
    public String updated_at;
}
