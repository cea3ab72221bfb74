/*
 * Search parameters: a keyword and a page, plus a sign computed from the object's fields once both
 * are set.
 */
package com.cyvelin.smartegg.global_search;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.cyvelin.smartegg.apimodel.SDObjectValue;

import java.util.List;

/**
 * Aico 全局的查询用户的信息   参数
 * */
public class GlobalSearchModelParam extends BaseParamsModel {

    public String page;
    public String keyword;
    public String sign;

    public String getKeyword() {
        return keyword;
    }
    public String getPage() {
        return page;
    }
    public String getSign() {
        return sign;
    }

    /**
     * The arguments come as keyword first and page second, the reverse of the field order. Any
     * failure while signing is swallowed, which leaves sign null.
     */
    public GlobalSearchModelParam(String keyword, String page) {
        super();

        this.page = page;
        this.keyword = keyword;

        try {
            java.lang.reflect.Field[] list = SDObjectValue.getObjectValues(this);
            sign = super.getSigin(list, this);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the base class's parameter list, built from this model.
     */
    public List<BaseParams> GetParamsList(){
        return super.getParams(this);
    }
}
