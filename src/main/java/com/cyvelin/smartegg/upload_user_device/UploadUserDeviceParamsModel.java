/*
 * Mutable holder of user id, token, platform and system info, filled through setters since no
 * constructor takes values; GetParamsList passes the object to the base class's getParams.
 */
package com.cyvelin.smartegg.upload_user_device;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;

import java.util.List;

/**
 * Form parameters for uploading the phone's platform and system info of a user.
 */
public class UploadUserDeviceParamsModel extends BaseParamsModel {
    /**
     * All four fields start null; a setter that is never called leaves its field null.
     */
    public String user_id;
    public String token;
    public String platform;
    public String sys_info;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getSys_info() {
        return sys_info;
    }

    public void setSys_info(String sys_info) {
        this.sys_info = sys_info;
    }

    /**
     * Call after the setters; the base class receives this object in its state at that moment.
     */
    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }
}
