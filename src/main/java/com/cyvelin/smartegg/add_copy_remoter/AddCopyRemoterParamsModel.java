/*
 * Holds the form fields for adding a copied remote, with the remote's keys gathered one at a time
 * in copyList. Callers add each key with addCopyRemoterCode and then call
 * addCopyRemoterCodeFinish, which writes copyList as a JSON array into key_data. GetParamsList
 * hands this object to the base class to build the parameter list.
 */
package com.cyvelin.smartegg.add_copy_remoter;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AddCopyRemoterParamsModel extends BaseParamsModel {
    public String user_id;
    public String token;
    public String name;
    public String color;
    public String device_category_id;
    public String brand_id;
    public String model;
    public String key_data;
    /**
     * Starts empty; its entries reach key_data only when addCopyRemoterCodeFinish runs.
     */
    public List<CopyRemoterCodeKeyParamsModel> copyList = new ArrayList<CopyRemoterCodeKeyParamsModel>();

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

    public String getDevice_category_id() {
        return device_category_id;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public String getModel() {
        return model;
    }

    public String getKey_data() {
        return key_data;
    }

    /**
     * key_data is not a constructor argument and stays null until addCopyRemoterCodeFinish runs.
     */
    public AddCopyRemoterParamsModel(String user_id, String token,
                                     String name, String color,
                                     String device_category_id, String brand_id, String model) {
        this.user_id = user_id;
        this.token = token;
        this.name = name;
        this.color = color;
        this.device_category_id = device_category_id;
        this.brand_id = brand_id;
        this.model = model;
    }

    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }

    public void addCopyRemoterCode(CopyRemoterCodeKeyParamsModel model) {
        copyList.add(model);
    }

    public void addCopyRemoterCodeFinish() {
        Gson gson = new Gson();
        // Gson writes each entry's fields by name, for example [{"name":"Power","id":"1",...}],
        // and leaves out null fields by default. An empty list gives "[]", and calling this again
        // after more adds rewrites the whole array.
        key_data = gson.toJson(copyList);
    }
}
