/*
 * Holds the category, brand and keyword for the remoter search and turns itself into the query
 * string through the base class.
 */
package com.cyvelin.smartegg.search_remoters;

import com.cyvelin.smartegg.apimodel.BaseParamsModel;

/**
 * 查询所有遥控器接口
 *
 */

public class SearchRemotersParamsModel extends BaseParamsModel {

    public String getDevice_category_id() {
        return device_category_id;
    }
    public String getBrand_id() {
        return brand_id;
    }
    public String getKeyword() {
        return keyword;
    }
    public String device_category_id;
    public String brand_id;
    public String keyword;

    /**
     * Not set by the constructor, so it stays null until setTag_id is called.
     */
    private String tag_id;
    public SearchRemotersParamsModel(String device_category_id,String brand_id,String keyword){
        this.device_category_id = device_category_id;
        this.brand_id=brand_id;
        this.keyword=keyword;
    }
    @Override
    public String GetParamsString(Object obj) {
        // Ignores obj and passes this, so the argument from SearchRemotersApiService has no
        // effect.
        return super.GetParamsString(this);
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }
}
