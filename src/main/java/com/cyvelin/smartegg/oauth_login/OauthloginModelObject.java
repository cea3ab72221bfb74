/*
 * Reply from the oauth login: the user id and token, added to the base reply fields.
 */
package com.cyvelin.smartegg.oauth_login;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class OauthloginModelObject extends SDBaseModel {

    public String id;
    public String token;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
