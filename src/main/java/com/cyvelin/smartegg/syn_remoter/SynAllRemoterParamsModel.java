/*
 * Builds the form parameters for the remoter upload. The constructor stores user_id and token and
 * derives sign from those two alone. Callers then queue entries with addSynRemoter and
 * addSynCopyRemoter, and must call addSynDataFinish afterwards, because only that step turns the
 * queued lists into the data JSON. Entries added later are not in data until addSynDataFinish runs
 * again.
 */
package com.cyvelin.smartegg.syn_remoter;

import com.cyvelin.smartegg.apicustom.HttpApiCustom;
import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SynAllRemoterParamsModel extends BaseParamsModel {
    public String user_id;
    public String token;
    public String sign;
    public String data;
    public String custom_remoter_updated_at;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }


    public SynAllRemoterParamsModel(String  user_id, String token) {



        this.user_id = user_id;
        this.token = token;
        // The hashed text is always token=<token>&user_id=<user_id>; for example, token "t1" and
        // user "42" give "token=t1&user_id=42". That text goes through SHA and the result through
        // MD5, so data and custom_remoter_updated_at never affect sign.
        String sha = HttpApiCustom.encryptToSHA("token="+token+"&user_id="+user_id);
        String sign = HttpApiCustom.getMD5(sha);
        this.sign = sign;
    }


    /**
     * Both queues start empty and this class never clears them. The getters return the live lists.
     */
    private List<SynRemoterParamsMode> user_remoters = new ArrayList<>();

    public List<SynRemoterParamsMode> getUser_remoters() {
        return user_remoters;
    }

    private List<SynCopyRemoterParamsMode> copy_user_remoters = new ArrayList<>();

    public List<SynCopyRemoterParamsMode> getCopy_user_remoters() {
        return copy_user_remoters;
    }

    public void setCustom_remoter_updated_at(String custom_remoter_updated_at) {
        this.custom_remoter_updated_at = custom_remoter_updated_at;
    }

    public void addSynRemoter(SynRemoterParamsMode synRemoterParamsMode)
    {
       getUser_remoters().add(synRemoterParamsMode);

    }

    public void addSynCopyRemoter(SynCopyRemoterParamsMode synCopyRemoterParamsMode)
    {
        getCopy_user_remoters().add(synCopyRemoterParamsMode);

    }

    @Override
    public List<BaseParams> GetParamsList(){
        return super.getParams(this);

    }

    public  void addSynDataFinish()
    {
        Gson gson = new Gson();
        // With nothing queued, data becomes an object that holds two empty arrays under these
        // keys.
        Map<String,List<?>> dataArr = new HashMap<>();
        dataArr.put("user_remoters",getUser_remoters());
        dataArr.put("user_copy_remoters",getCopy_user_remoters());
        this.data = gson.toJson(dataArr);
    }
}
