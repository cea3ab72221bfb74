/*
 * Collects the fields of a copy remoter edit and builds its key_data string. Callers queue keys to
 * create or update and ids to delete, then call addkeyDataFinish, which serializes all three into
 * key_data with Gson. GetParamsList hands this object to the base class getParams. Keys queued
 * after addkeyDataFinish are not in key_data until it is called again.
 */
package com.cyvelin.smartegg.update_copy_remoter;

import com.cyvelin.smartegg.add_copy_remoter.CopyRemoterCodeKeyParamsModel;
import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateCopyRemoterParamsModel extends BaseParamsModel {
    /*
        * users/update_copy_remoter  （POST）
         * 接口作用：编辑code遥控器
        * 参数：
        *   user_id
        *   token
        *   user_copy_remoter_id
        *   name
        *   color
        *   personalize
        *   key_data
        * */

    public String user_id;
    public String token;
    public String user_copy_remoter_id;
    public String name;
    public String color;
    /**
     * The constructor does not set this field, so it stays null unless setPersonalize is called.
     */
    private String personalize;
    public String key_data;
    private List<CopyRemoterCodeKeyParamsModel> create = new ArrayList();
    private List<CopyRemoterCodeKeyParamsModel> update = new ArrayList();
    /**
     * Starts as the empty literal, so the first delete id is appended without a leading comma.
     */
    private String deleteStr ="";

    public String getName() {
        return name;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    public String getColor() {
        return color;
    }

    public String getKey_data() {
        return key_data;
    }

    public String getUser_copy_remoter_id() {
        return user_copy_remoter_id;
    }

    public String getPersonalize() {
        return personalize;
    }

    public void setPersonalize(String personalize) {
        this.personalize = personalize;
    }


    public UpdateCopyRemoterParamsModel(
            String user_id
            ,String token
            ,String user_copy_remoter_id
            ,String name
            ,String color
    ){
        this.user_id=user_id;
        this.token=token;
        this.user_copy_remoter_id=user_copy_remoter_id;
        this.name=name;
        this.color=color;
    }


    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }



    /*
        * 请求数据分类方法
         *
        * */
    public void addCreateCopyCode(CopyRemoterCodeKeyParamsModel model){
        getCreate().add(model);
    }
    public void addUpdateCopyCode(CopyRemoterCodeKeyParamsModel model){
        getUpdate().add(model);
    }
    /**
     * Builds a comma-separated list: adding "12" and then "15" gives "12" and then "12,15".
     */
    public void addDeleteCopyCodeID(String copyCodeId){
        if(getDeleteStr()==""){
            deleteStr = getDeleteStr()+copyCodeId;
        }else{
            deleteStr= getDeleteStr()+","+copyCodeId;
        }
    }
    /**
     * Each call replaces key_data with a JSON object. Its create and update entries are arrays of
     * the queued models, and its delete entry is the id string. For example, when only deletes
     * were queued it gives create [], update [] and delete "12,15". HashMap gives no fixed key
     * order.
     */
    public void addkeyDataFinish(){
        Gson gson = new Gson();
        Map<String, Object> map = new HashMap();
        map.put("create", getCreate());
        map.put("update", getUpdate());
        map.put("delete", getDeleteStr());
        this.key_data=gson.toJson(map);
    }



    public List<CopyRemoterCodeKeyParamsModel> getCreate() {
        return create;
    }

    public List<CopyRemoterCodeKeyParamsModel> getUpdate() {
        return update;
    }

    public String getDeleteStr() {
        return deleteStr;
    }
}
