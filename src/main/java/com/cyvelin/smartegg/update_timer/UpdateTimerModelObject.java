/*
 * Fastjson fills the timer id, updated_at and revision from the reply's matching keys.
 */
package com.cyvelin.smartegg.update_timer;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

/**
 * Reply of users/update_timer.
 */
public class UpdateTimerModelObject extends SDBaseModel {
    public String user_timer_id;
    public String updated_at;
    public String revision;
}
