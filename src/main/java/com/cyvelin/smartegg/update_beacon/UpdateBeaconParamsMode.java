/*
 * Holds the eight string values of a beacon update. They can be set together through the
 * constructor or one by one through setters. GetParamsList returns whatever the base class
 * getParams builds from this object.
 */
package com.cyvelin.smartegg.update_beacon;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;

import java.util.List;

public class UpdateBeaconParamsMode extends BaseParamsModel{
     /*
    *  接口作用： updateBeacon
    * 参数:user_id，user_beacon_id, token , start_at，end_at，distance ，gap，sensitivity
    *
    * */
    public String user_id;
    public  String token;
    public String user_beacon_id;
    public String distance;
    public String start_at;
    public String end_at;
    public String gap;// 间隔
    public String sensitivity;  //灵敏度

    public String getGap() {
        return gap;
    }

    public void setGap(String gap) {
        this.gap = gap;
    }

    public String getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(String sensitivity) {
        this.sensitivity = sensitivity;
    }

    /**
     * The constructor order is user_id, token, user_beacon_id, distance, start_at, end_at, gap,
     * sensitivity, which is not the order of the field comment. Every argument is a String, so
     * callers passing values by position must follow this order: a swap still compiles.
     */
    public UpdateBeaconParamsMode(String user_id, String token, String user_beacon_id, String distance, String start_at, String end_at, String gap, String sensitivity){
        this.user_id=user_id;
        this.token=token;
        this.user_beacon_id=user_beacon_id;
        this.distance=distance;
        this.start_at=start_at;
        this.end_at=end_at;
        this.gap=gap;
        this.sensitivity=sensitivity;
    }

    @Override
    public List<BaseParams> GetParamsList() {
        // Passes this instance, so the list reflects the field values at the time of the call,
        // including any setter changes made after construction.
        return super.getParams(this);
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_beacon_id() {
        return user_beacon_id;
    }

    public void setUser_beacon_id(String user_beacon_id) {
        this.user_beacon_id = user_beacon_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getStart_at() {
        return start_at;
    }

    public void setStart_at(String start_at) {
        this.start_at = start_at;
    }

    public String getEnd_at() {
        return end_at;
    }

    public void setEnd_at(String end_at) {
        this.end_at = end_at;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
