/*
 * Carries the revision-check parameters: user id, token and revision. They are fixed at
 * construction and serialized by the inherited GetParamsString.
 */
package com.cyvelin.smartegg.check_verision_sync;

import com.cyvelin.smartegg.apimodel.BaseParamsModel;

public class CheckVersionSyncParamsModel extends BaseParamsModel {

    public  String user_id;
    public  String token;
    public String revision;

    public String getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    public String getRevision() {
        return revision;
    }

    public CheckVersionSyncParamsModel(String user_id, String token, String revision) {
        this.user_id = user_id;
        this.token = token;
        this.revision = revision;
    }

    /**
     * The paramsobj argument is ignored, because this instance is always the one serialized.
     */
    @Override
    public String GetParamsString(Object paramsobj) {
        return super.GetParamsString(this);
    }
}
