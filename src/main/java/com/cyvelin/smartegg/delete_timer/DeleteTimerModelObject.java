/*
 * Parsed delete-timer reply: SDBaseModel plus a revision string.
 */
package com.cyvelin.smartegg.delete_timer;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class DeleteTimerModelObject extends SDBaseModel {
    public String revision;

}
