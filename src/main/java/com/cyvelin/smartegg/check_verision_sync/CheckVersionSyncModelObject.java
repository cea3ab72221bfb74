/*
 * Holds the need_sync value parsed from the revision-check response.
 */
package com.cyvelin.smartegg.check_verision_sync;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class CheckVersionSyncModelObject extends SDBaseModel {

    public String need_sync;

    public CheckVersionSyncModelObject() {

    }

}
