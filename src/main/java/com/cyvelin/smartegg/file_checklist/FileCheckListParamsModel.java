/*
 * Carries the single user_id form field of a file checklist request. GetParamsList passes this
 * object to the inherited getParams to build the parameter list.
 */
package com.cyvelin.smartegg.file_checklist;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;

import java.util.List;

/**
 * Form parameters for users/file_checklist.
 */
public class FileCheckListParamsModel extends BaseParamsModel {
    public String user_id;

    public String getUser_id() {
        return user_id;
    }

    public FileCheckListParamsModel(String user_id) {
        this.user_id = user_id;
    }

    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }
}
