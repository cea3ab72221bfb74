package com.cyvelin.smartegg.initusers;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;

import java.util.List;

/**
 * 用户初始化请求参数
 *  * token	是	登录token Aico自登录生成的token
 *  * user_id	是	用户ID	在Aico服务器注册的uuid， 持久化存储并随APP每次智能交互必传 如果该uuid不存，需要在服务器上为其创建
 *  * nation	是	国密	例如中国
 *  * revision	是	系统版本号 例如1.0.0
 *  * platform	是	平台	老的：ios 新Android：0 ios：1 covalent：2
 *  * sys_info	是	系统信息	例如 iOS 11.4.1  Android 7.1.2
 */
public class UserinitParamsModel extends BaseParamsModel {
    /**
     * Every field starts as null. Set each one through its setter before sending, since the class
     * comment marks all of them as required.
     */
    public UserinitParamsModel(){

    }

    public String getToken() {
        return token;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getNation() {
        return nation;
    }

    public String getRevision() {
        return revision;
    }

    public String getPlatform() {
        return platform;
    }

    public String getSys_info() {
        return sys_info;
    }

    /*token	是	登录token Aico自登录生成的token*/
    private String token;

    /*user_id	是	用户ID	在Aico服务器注册的uuid， 持久化存储并随APP每次智能交互必传 如果该uuid不存，需要在服务器上为其创建*/
    private String user_id;
    /*nation	是	国密	例如中国*/
    private String nation;
    /*revision	是	系统版本号 例如1.0.0*/
    private String revision;
    /*platform	是	平台	老的：ios 新Android：0 ios：1 covalent：2*/
    private String platform;
    /*sys_info	是	系统信息	例如 iOS 11.4.1  Android 7.1.2*/
    private String sys_info;

    /**
     * Ignores obj and always encodes this instance, so only values already set through the setters
     * are sent.
     */
    public String GetParamsString(Object obj) {
        return super.GetParamsString(this);
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    /**
     * platform is a string, so the numeric codes from the field comment are passed as text, for
     * example "0".
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSys_info(String sys_info) {
        this.sys_info = sys_info;
    }


    @Override
    public List<BaseParams> GetParamsList() {
        // Built from this instance, so it must be called after the setters have filled the fields.
        return super.getParams(this);
    }

}
