/*
 * Registration reply holding the new user's id and token as strings, on top of what SDBaseModel
 * declares.
 */
package com.cyvelin.smartegg.register;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

/**
 * 注册接口返回数据类
 */

public class RegisterUsersModelObject extends SDBaseModel {
    public String id;
    public String token;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
