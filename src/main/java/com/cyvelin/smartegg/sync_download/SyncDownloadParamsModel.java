/*
 * Builds and signs the form parameters for the sync download request.
 */
package com.cyvelin.smartegg.sync_download;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.cyvelin.smartegg.apimodel.SDObjectValue;
import com.google.gson.Gson;

import java.util.List;

public class SyncDownloadParamsModel extends BaseParamsModel {


    public String getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    public String getSync_time() {
        return sync_time;
    }

    public String getData() {
        return data;
    }

    public String getSign() {
        return sign;
    }

    public String user_id;
    public String token;
    public String sync_time;
    public String data;
    public String sign;




    public SyncDownloadParamsModel( String user_id, String token,String sync_time,SyncUserInfoParamsModel dataparamsModel) {

        this.user_id = user_id;
        this.token = token;
        this.sync_time = sync_time;
        Gson gson = new Gson();
        // data is Gson's JSON for the given model. A default SyncUserInfoParamsModel gives all
        // five keys as empty strings, and a null model gives the text null.
        this.data = gson.toJson(dataparamsModel);
        // Signing comes last so it receives this object with user_id, token, sync_time and data
        // already set. If it throws, the exception is dropped and sign stays null.
        try {
            this.sign = super.getSigin(SDObjectValue.getObjectValues(this), this);
        }catch (Exception e){

        }
    }

    @Override
    public List<BaseParams> GetParamsList(){
        return super.getParams(this);

    }

}
