/*
 * Holds the user-info reply; fastjson fills email, login, sex and birth from same-named JSON keys
 * and leaves any absent key null.
 */
package com.cyvelin.smartegg.get_info;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

/**
 * Aico 查询用户的信息  返回结果
 *
 * */
public class GetInfoModelObject extends SDBaseModel {

    public String email;
    public String login;
    public String sex;
    public String birth;

    public String getEmail() {
        return email;
    }
    public String getLogin() {
        return login;
    }
    public String getSex() {
        return sex;
    }
    public String getBirth() {
        return birth;
    }

}
