/*
 * Parameters for fetching notifications: the user id, the token and the last time stamp value.
 */
package com.cyvelin.smartegg.notification;

import com.cyvelin.smartegg.apimodel.BaseParamsModel;

public class NotificationParamsModel extends BaseParamsModel {

    public String user_id="";
    public String token="";
    public String last_timestamp="";


    public String getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    public String getLast_timestamp() {
        return last_timestamp;
    }

    public NotificationParamsModel(String user_id,String token,String last_timestamp) {
        this.user_id = user_id;
        this.token=token;
        this.last_timestamp=last_timestamp;
    }

    /**
     * Ignores obj and passes this, so the base serializer always reads this instance, whatever the
     * caller passes.
     */
    @Override
    public String GetParamsString(Object obj)
    {
        return super.GetParamsString(this);
    }

}
