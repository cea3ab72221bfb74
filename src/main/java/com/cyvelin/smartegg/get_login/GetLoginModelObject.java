package com.cyvelin.smartegg.get_login;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

/**
 * Reply of users/get_login: the login name of the given user.
 */
public class GetLoginModelObject extends SDBaseModel {
    public String login;

    public String getLogin() {
        return login;
    }
}
