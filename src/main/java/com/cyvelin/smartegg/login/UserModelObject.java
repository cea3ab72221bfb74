package com.cyvelin.smartegg.login;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

/**
 * Reply of users/login: the user id and the session token.
 */
public class UserModelObject extends SDBaseModel {
    public String id;
    public String token;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
