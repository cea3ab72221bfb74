/*
 * Request fields for deleting a copied remoter: user id, token and the copied remoter's id.
 * GetParamsList passes this object to the base getParams, which builds the parameter list that
 * becomes the POST form body.
 */
package com.cyvelin.smartegg.delete_copy_remoter;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;

import java.util.List;

public class DeleteCopyRemoterParamsModel extends BaseParamsModel {
    public String user_id;
    public String token;
    public String user_copy_remoter_id;

    /**
     * Values are stored as given, with no null or empty checks.
     */
    public DeleteCopyRemoterParamsModel(String user_id, String token, String user_copy_remoter_id) {
        this.user_id = user_id;
        this.token = token;
        this.user_copy_remoter_id = user_copy_remoter_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    public String getUser_copy_remoter_id() {
        return user_copy_remoter_id;
    }

    /**
     * Delegates to the base class, which builds the parameter list from this object.
     */
    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }

}
